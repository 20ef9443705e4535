package com.privezo.ticket.util;

import android.app.Activity;

/**
 * The object the app's web pages reach as window.InterfaceForH5, made for the activity that shows
 * them.
 */
public class InterfaceForH5 {
    private final Activity activity;

    public InterfaceForH5(Activity activity) {
        this.activity = activity;
    }
}
