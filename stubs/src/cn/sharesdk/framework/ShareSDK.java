// Stand-in for ShareSDK's ShareSDK: keeps the app key it was set up with.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static String appKey;

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String key) {
        appKey = key;
    }
}
