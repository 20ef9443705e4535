// Stand-in for Umeng analytics' MobclickAgent: logs how long each screen was shown.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs shown time only; Umeng's agent uploads session statistics to its servers.
 */
public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.i("MobclickAgent", page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
