/*
 * Builds the Cookie header for each outgoing request from the stored cookie string, appending a
 * deviceToken entry from preferences when that string has none, then passes the rebuilt request on
 * down the chain.
 */
package com.privezo.ticket.http;

import android.content.Context;
import android.util.Log;

import com.privezo.ticket.util.ExtLibKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class AddCookiesInterceptor implements Interceptor {

	private final Context context;
	
	public AddCookiesInterceptor(Context context) {
		this.context = context;
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request.Builder requestBuilder = chain.request().newBuilder();
		Log.d("request url", chain.request().url().toString());
		String cookies = ExtLibKt.prefs(context).getString("cookie", "");
		String headerCookie = "";
		// Example: stored cookie "a=1; " and stored token "xyz" give "a=1; deviceToken=xyz; ". An
		// empty stored token still appends "deviceToken=; ".
		if (!cookies.contains("deviceToken")) {
			headerCookie = ExtLibKt.prefs(context).getString("deviceToken", "");
			if (!headerCookie.contains("deviceToken")) headerCookie = cookies + "deviceToken=" + headerCookie + "; ";
			else headerCookie = cookies;
		} else headerCookie = cookies;
        // header() replaces any Cookie header already on the request rather than adding a second
        // one.
        requestBuilder.header("Cookie", headerCookie);
        return chain.proceed(requestBuilder.build());
    }
}
