/*
 * Requests a device token by posting JSON auth parameters to a fixed auth URL through an
 * asynchronous OkHttp call. The constructor stores the product key, device key and device secret,
 * and exec feeds them to AuthAddParamsUtils.addParams. A reply with code "000000" and non-null
 * data is passed whole to handleResult through runOnMainThread. Any other outcome reaches onError
 * with the server message, a fallback text, the HTTP status message or the transport error.
 */
package com.ke51.selservice.task;

import android.util.Log;

import com.ke51.selservice.module.dmp.DeviceAuthParam;
import com.ke51.selservice.module.dmp.utils.AuthAddParamsUtils;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.DMPTokenResult;
import com.ke51.selservice.utlis.JsonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DMPTokenTask extends Task {
    /**
     * These three fields are set once by the constructor and read only in exec.
     */
    private String productKey;
    private String deviceKey;
    private String deviceSecret;

    /**
     * Public and non-final, so exec posts to whatever value this holds when it runs.
     */
    public static String HOST_URL = "https://dmp-https.cuiot.cn:8943/auth";

    public DMPTokenTask (String productKey, String deviceKey, String deviceSecret) {
        this.productKey = productKey;
        this.deviceKey = deviceKey;
        this.deviceSecret = deviceSecret;
    }

    @Override
    public void exec() throws Exception {
        // deviceKey fills both the first and third positions, with "0" between them, and the
        // secret goes last.
        DeviceAuthParam reqParam = AuthAddParamsUtils.addParams(
                deviceKey, "0", deviceKey
                , productKey,deviceSecret);
        // Both timeouts are in milliseconds, so each is 5 s.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)//设置连接超时时间
                .readTimeout(5000, TimeUnit.MILLISECONDS)//设置读取超时时间
                .build();

        String reqUrl = HttpManager.url(DMPTokenTask.HOST_URL);
        String reqBody = JsonUtil.toJson(reqParam);
        //打印请求内容
        Log.i("DMPTokenTask reqUrl", reqUrl);
        Log.i("DMPTokenTask req", reqBody);

        // Despite the FormBody name, this builds a raw body from the JSON string with the given
        // media type.
        RequestBody body = FormBody.create(MediaType.parse("application/json;charset=utf-8"), reqBody);

        // The call is queued and exec returns at once, and the callbacks below run on an OkHttp
        // thread and not on the caller's.
        httpClient.newCall(new Request.Builder().url(reqUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json, */*")
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMainThread(() -> onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported through response.message(), and the body is closed
                // unread.
                if (response.isSuccessful()) {
                    // string() consumes and closes the body, so only the failure branch closes the
                    // response itself.
                    String res = response.body().string();
                    //打印返回结果
                    Log.i("DMPTokenTask res", res);
                    DMPTokenResult result = JsonUtil.fromJson(res, DMPTokenResult.class);
                    // Unlike auto-registration, the whole result object is passed on, so
                    // handleResult can read the code and message as well as the data.
                    if (result != null && result.getData() != null && "000000".equals(result.getCode())) {
                        runOnMainThread(() -> handleResult(result));
                    } else if (result != null) {
                        runOnMainThread(() -> onError(result.getMessage()));
                    } else {
                        runOnMainThread(() -> onError("系统错误"));
                    }
                } else {
                    response.close();
                    runOnMainThread(() -> onError(response.message()));
                }
            }
        });
    }

    /**
     * Empty hook, reached only when all three success checks above pass.
     */
    public void handleResult(DMPTokenResult data) {
    }

}
