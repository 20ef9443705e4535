/*
 * Shows short toasts from a string or a string resource, dropping a repeat of the same text within
 * one second by tracking the shared lastText and lastTimeInMillis.
 */
package com.privezo.ticket.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    private static long lastTimeInMillis;
    private static String lastText;

    // Suppresses the same message when repeated within one second
    private static boolean isShowMsg(String text) {
        boolean empty = StringUtils.isEmpty(text);
        boolean show = false;
        if(!empty) {
            long now = System.currentTimeMillis();
            // A suppressed repeat still moves lastTimeInMillis forward, so the same text sent at
            // 0, 800 and 1600 ms shows only once, while a gap of a second or more shows it again.
            // Empty text never shows.
            if(0L != lastTimeInMillis && now - lastTimeInMillis < 1000L && lastText.equals(text)) {
                lastTimeInMillis = now;
                show = false;
            } else {
                lastTimeInMillis = now;
                lastText = text;
                show = true;
            }
        }
        return show;
    }

    public static void showToast(Context context, int resId) {
        if(resId > 0 && isShowMsg(context.getResources().getString(resId)))
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        if(isShowMsg(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
