package com.privezo.ticket.http;

import android.content.Context;

import com.privezo.ticket.util.ExtLibKt;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReceivedCookiesInterceptor implements Interceptor {

    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Each Set-Cookie of the reply is kept as "name=value; " in the "cookie" preference that
     * AddCookiesInterceptor sends; a cookie of the same name replaces the stored one, the others
     * stay.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            Map<String, String> cookies = new LinkedHashMap<>();
            for (String cookie : ExtLibKt.prefs(context).getString("cookie", "").split(";")) {
                if (cookie.contains("=")) cookies.put(cookie.trim().split("=", 2)[0], cookie.trim());
            }
            for (String header : setCookies) {
                String cookie = header.split(";")[0].trim();
                cookies.put(cookie.split("=", 2)[0], cookie);
            }
            StringBuilder stored = new StringBuilder();
            for (String cookie : cookies.values()) stored.append(cookie).append("; ");
            ExtLibKt.prefs(context).edit().putString("cookie", stored.toString()).apply();
        }
        return response;
    }
}
