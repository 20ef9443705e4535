/*
 * Lazily builds and caches one Retrofit implementation of MyApiEndpointInterface. It is backed by
 * an OkHttp client with two cookie interceptors and by the shared Gson, so Dates travel as
 * millisecond numbers. The first call's context configures the client; later calls return the
 * cached object and ignore their context.
 */
package com.privezo.ticket.http;

import android.content.Context;

import com.google.gson.Gson;
import com.privezo.ticket.util.Constant;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpControl {
    public static final HttpControl INSTANCE = new HttpControl();
    private static MyApiEndpointInterface myApiEndpointInterface;

    private HttpControl() {

    }

    private static OkHttpClient getClient(Context context) {
        // Interceptors run in the order they are added, so AddCookiesInterceptor sees the request
        // after ReceivedCookiesInterceptor. The application context is kept so the long-lived
        // client does not retain an activity. Connect and read timeouts are both three seconds.
        return new OkHttpClient.Builder()
                .addInterceptor(new ReceivedCookiesInterceptor(context.getApplicationContext()))
                .addInterceptor(new AddCookiesInterceptor(context.getApplicationContext()))
                .connectTimeout(3L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.SECONDS)
                .build();
    }

    public static MyApiEndpointInterface getInstance(Context context) {
        if (myApiEndpointInterface == null) {
            Gson gson = GsonBuilderUtil.INSTANCE.create();
            myApiEndpointInterface = new Retrofit.Builder()
                    .baseUrl(Constant.HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(getClient(context))
                    .build()
                    .create(MyApiEndpointInterface.class);
        }
        return myApiEndpointInterface;
    }
}
