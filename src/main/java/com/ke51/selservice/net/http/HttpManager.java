/*
 * Builds the three server interfaces from one OkHttp client. That client gives connects 15 seconds
 * and reads 30, and passes every request through url() before it is sent. init must run before the
 * getters, which return null until then. Because the interceptor reads the server setting on each
 * request, a change to SPUtils.SP_SERVER_ADDRESS applies to later calls without calling init
 * again. Each Retrofit parses bodies with Gson and hands replies to its callback through a
 * main-looper Handler.
 */
package com.ke51.selservice.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ke51.selservice.net.http.ServerApi.KwyServerApi;
import com.ke51.selservice.net.http.ServerApi.Tp5ServerApi;
import com.ke51.selservice.net.http.ServerApi.WwjServerApi;
import com.ke51.selservice.utlis.SPUtils;

import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per server interface, sharing one OkHttp client; callbacks arrive on the main
 * thread, as on Android.
 */
public class HttpManager {
    /**
     * Null until init runs; set again, with new instances, on each later init.
     */
    private static WwjServerApi wwjApi;
    private static Tp5ServerApi tp5Api;
    private static KwyServerApi kwyApi;

    public static void init(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // request.url() is absolute here, since each Retrofit resolves paths against
                    // its BASE_URL, so url() always sees a full address with a scheme.
                    return chain.proceed(request.newBuilder().url(url(request.url().toString())).build());
                })
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        // Handler.post's boolean result is dropped, so the method reference fits Executor;
        // Retrofit then runs every callback on the main thread.
        Executor mainExecutor = main::post;
        wwjApi = create(client, mainExecutor, WwjServerApi.BASE_URL, WwjServerApi.class);
        tp5Api = create(client, mainExecutor, Tp5ServerApi.BASE_URL, Tp5ServerApi.class);
        kwyApi = create(client, mainExecutor, KwyServerApi.BASE_URL, KwyServerApi.class);
    }

    private static <T> T create(OkHttpClient client, Executor executor, String baseUrl, Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(executor)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    /**
     * The address with the scheme, host and port of the setting SPUtils.SP_SERVER_ADDRESS, when it
     * is set (a websocket address keeps ws/wss); unset, the address stands.
     */
    public static String url(String address) {
        // getString returns "" for an unset key, and put stores null as "", so both cases count as
        // unset here.
        String server = SPUtils.getString(SPUtils.SP_SERVER_ADDRESS);
        if (TextUtils.isEmpty(server)) {
            return address;
        }
        URI to = URI.create(server);
        URI from = URI.create(address);
        String scheme = to.getScheme();
        // The scheme comes from the setting. An http setting turns a wss address into ws, and an
        // https setting turns ws into wss.
        if (from.getScheme().startsWith("ws")) {
            scheme = scheme.equals("https") ? "wss" : "ws";
        }
        // Only the raw path and query of the address survive. Its fragment and user info are
        // dropped, and so are the setting's path and query.
        String rest = from.getRawPath() + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery());
        // getPort() is -1 when the setting names no port, so none is written and the scheme's
        // default port applies.
        return scheme + "://" + to.getHost() + (to.getPort() == -1 ? "" : ":" + to.getPort()) + rest;
    }

    public static WwjServerApi getWwjApi() {
        return wwjApi;
    }

    public static Tp5ServerApi getTp5Api() {
        return tp5Api;
    }

    public static KwyServerApi getKwyApi() {
        return kwyApi;
    }
}
