/*
 * Decides whether MiPush can be used on this device, and registers with it only from the app's
 * main process. checkDevice requires a Xiaomi-brand device with the com.xiaomi.xmsf package at
 * version code 105 or higher. register skips secondary processes and turns any failure into a null
 * result.
 */
package com.privezo.ticket.mi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushRegister {
    private static final String PUSH_RECEIVER_TAG = "";

    /**
     * Lowercasing both this constant and Build.BRAND makes the brand test case-insensitive; the
     * brand is read once, when the class loads.
     */
    private static final String XIAOMI = "Xiaomi".toLowerCase();

    private static final String phoneBrand = Build.BRAND;

    public static boolean checkDevice(Context context) {
        boolean flag = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            if (TextUtils.equals(XIAOMI, phoneBrand.toLowerCase())) {
                // A missing package throws NameNotFoundException, which is caught below and yields
                // false.
                PackageInfo packageInfo = packageManager.getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES);
                // Version code 104 or lower gives false; 105 and above give true.
                if ((null == packageInfo) || packageInfo.versionCode < 105) {
                    Log.i(PUSH_RECEIVER_TAG, "[AMS]MiPushRegister checkDevice flag=" + flag);
                } else {
                    flag = true;
                    Log.i(PUSH_RECEIVER_TAG, "[AMS]MiPushRegister checkDevice flag=" + flag);
                }
            } else {
                Log.i(PUSH_RECEIVER_TAG, "[AMS]MiPushRegister checkDevice flag=" + flag);
            }
        } catch (Throwable throwable) {
            Log.e(PUSH_RECEIVER_TAG, "MiPushRegistar checkDevice error=" + throwable);
            Log.i(PUSH_RECEIVER_TAG, "[AMS]MiPushRegister checkDevice flag=" + flag);
        }

        return flag;
    }

    public static String register(Context context, String appId, String appKey) {
        String mRegId = null;
        try {
            if (!shouldInit(context)) {
                Log.e(PUSH_RECEIVER_TAG, "register not in main process, return");
            } else {
                // The id is read right after registerPush returns, so the method returns whatever
                // the SDK holds at that moment; the account is set to the same fixed string on
                // every call.
                MiPushClient.registerPush(context, appId, appKey);

                String regId = MiPushClient.getRegId(context);
                MiPushClient.setUserAccount(context, "com.privezo.quanke", "com.privezo.quanke");
                mRegId = regId;
            }
        } catch (Throwable throwable) {
            Log.e(PUSH_RECEIVER_TAG, "Fail to register mipush", throwable);
        }

        return mRegId;
    }

    /**
     * Returns true only when a running process has this app's pid and a name equal to the package
     * name, which is Android's default name for the main process; any exception thrown here is
     * caught by register.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
