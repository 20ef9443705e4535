// Stand-in for LogUtils (com.apkfuns.logutils): logs an error under the calling class's name.
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {
    public static void e(Object msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String tag = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
        Log.e(tag, caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + "): " + msg);
    }
}
