/*
 * Registers this device automatically by posting JSON auth parameters to the auto-registration
 * URL. The parameters are built from the device serial and the product key and secret. The call
 * runs asynchronously on OkHttp, and each outcome goes through runOnMainThread: the reply's data
 * goes to handleResult when the code is "000000". Otherwise onError gets the server message, a
 * fallback text or the HTTP status message.
 */
package com.ke51.selservice.task;

import android.util.Log;

import com.ke51.selservice.App;
import com.ke51.selservice.DMPConstant;
import com.ke51.selservice.bean.DMPRegist;
import com.ke51.selservice.module.dmp.DeviceAuthParam;
import com.ke51.selservice.module.dmp.utils.AuthAddParamsUtils;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.DMPRegistResult;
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

public class DMPRegistAutoTask extends Task {

    @Override
    public void exec() throws Exception {
        // The first two arguments are empty strings, and the device serial goes in third place.
        DeviceAuthParam reqParam = AuthAddParamsUtils.addParams( "","", App.getSn(), DMPConstant.PRODUCT_KEY, DMPConstant.PRODUCT_SECRET);

        // The unit is milliseconds, so each of these limits is 5 s.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)//设置连接超时时间
                .readTimeout(5000, TimeUnit.MILLISECONDS)//设置读取超时时间
                .build();

        String reqUrl = HttpManager.url(DMPConstant.HOST_URL_AUTOREGIST);
        String reqBody = JsonUtil.toJson(reqParam);
        //打印请求内容
        Log.i("DMPRegistAutoTask reqUrl", reqUrl);
        Log.i("DMPRegistAutoTask req", reqBody);

        // FormBody.create here is RequestBody's static factory, so the body is the raw JSON text,
        // not form-encoded fields.
        RequestBody body = FormBody.create(MediaType.parse("application/json;charset=utf-8"), reqBody);

        // enqueue returns at once, so exec ends before any reply arrives, and the callbacks run on
        // an OkHttp worker thread.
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
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String res = response.body().string();
                    //打印返回结果
                    Log.i("DMPRegistAutoTask res", res);
                    DMPRegistResult result = JsonUtil.fromJson(res, DMPRegistResult.class);
                    // Success needs a parsed result, non-null data and a code of exactly "000000".
                    // A parsed reply that fails either of the last two goes to onError with its
                    // own message.
                    if (result != null && result.getData() != null && "000000".equals(result.getCode())) {
                        runOnMainThread(() -> handleResult(result.getData()));
                    } else if (result != null) {
                        runOnMainThread(() -> onError(result.getMessage()));
                    } else {
                        runOnMainThread(() -> onError("系统错误"));
                    }
                } else {
                    // A non-2xx reply is closed unread and reported by its HTTP status message.
                    response.close();
                    runOnMainThread(() -> onError(response.message()));
                }
            }
        });
    }

    /**
     * Empty hook that receives only the data part of a successful reply.
     */
    public void handleResult(DMPRegist data) {
    }
}
