/*
 * Provides api(context), which rejects a null context and then returns the endpoint interface
 * obtained from HttpControl's shared INSTANCE.
 */
package com.privezo.ticket.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.privezo.ticket.http.HttpControl;
import com.privezo.ticket.http.MyApiEndpointInterface;

public final class ExtensionsKt {

    public static final MyApiEndpointInterface api(Context context) {
        Intrinsics.checkNotNullParameter(context, "$receiver");
        return HttpControl.INSTANCE.getInstance(context);
    }
}
