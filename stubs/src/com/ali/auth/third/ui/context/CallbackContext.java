// Stand-in for the Ali auth SDK's CallbackContext: takes results meant for the SDK's own login screens.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    /** This stand-in opens no screens of its own, so no result is ever its: answers false. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
