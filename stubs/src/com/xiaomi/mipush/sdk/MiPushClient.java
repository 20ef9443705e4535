// Stand-in for MiPush's MiPushClient: registers this install and answers each command by broadcast to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush";

    /** Registers asynchronously: the regId is made and stored, then sent as a "register" result. */
    public static void registerPush(Context context, final String appId, final String appKey) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String regId = prefs.getString("regId", null);
                if (regId == null || !appId.equals(prefs.getString("appId", null))) {
                    // The regId is made locally at random, while MiPush's registration gets it
                    // from Xiaomi's servers; this stub never reports a failed registration.
                    regId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("appId", appId).putString("appKey", appKey).putString("regId", regId).apply();
                }
                send(app, new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
            }
        });
    }

    /** The stored regId, or null until a registration has completed. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }

    public static void setUserAccount(Context context, final String userAccount, String category) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getRegId(app) == null) {
                    send(app, new MiPushCommandMessage("set-account", Collections.singletonList(userAccount), 1L, "not registered"));
                } else {
                    app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", userAccount).apply();
                    send(app, new MiPushCommandMessage("set-account", Collections.singletonList(userAccount), 0L, null));
                }
            }
        });
    }

    private static void send(Context context, MiPushCommandMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
