/*
 * Sends error reports to a remote log store over HTTP as JSON entries. commitErr files a Throwable
 * under the cause "Exception". commit turns each argument into text, adds the device serial and a
 * timestamp, and posts the entry asynchronously. All posts share one OkHttp client, created in the
 * private constructor of the eager singleton.
 */
package com.ke51.selservice.utlis;

import android.view.View;

import com.ke51.selservice.App;
import com.ke51.selservice.net.http.HttpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorRecorder {

    private static final ErrorRecorder ourInstance = new ErrorRecorder();
    private final String endpoint = "http://cn-hangzhou.sls.aliyuncs.com";
    private final String project = "your-sls-project";
    private final String logStore = "client";

    public static ErrorRecorder get() {
        return ourInstance;
    }

    private OkHttpClient client;

    private ErrorRecorder() {
        setupSLSClient();
    }

    public void commitErr(Throwable e){
        commit("Exception",e);
    }

    private void setupSLSClient() {
        client = new OkHttpClient();
    }

    /**
     * Sends the entry (cause, args, device serial, time) to the log service's store, off the main
     * thread; a failure to send is only logged.
     */
    public void commit(String cause,Object... args){
        List<String> list = new ArrayList<>();
        for (Object arg : args) {
            // Throwables become their full stack trace text; other values go through
            // String.valueOf, so a null argument is recorded as "null".
            list.add(arg instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("cause", cause);
        entry.put("args", list);
        entry.put("sn", App.getSn());
        // Seconds since the epoch, not milliseconds.
        entry.put("time", System.currentTimeMillis() / 1000);
        String url = HttpManager.url(endpoint + "/" + project + "/logstores/" + logStore);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JsonUtil.toJson(entry));
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection for reuse; the body is never read,
                // so the server's reply has no effect.
                response.close();
            }
        });
    }

    public void insertLogToDB(View v) {
    }
}
