/*
 * Reports this device as alive to a DMP endpoint. It posts JSON of the form {"messageId": epoch
 * seconds, "params": {"data": [{"key": "isAlive", "value": "1"}]}} to a URL built from the product
 * key and device serial, with the token in the Authorization header. A non-empty reply that parses
 * as DMPCommonResult goes to handleResult. An empty reply or a parse result of null goes to
 * onError.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;
import android.util.Log;

import com.ke51.selservice.App;
import com.ke51.selservice.DMPConstant;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.DMPCommonResult;
import com.ke51.selservice.utlis.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMPAliveTask extends Task{

    public static String HOST_URL = "https://dmp-https.cuiot.cn:8943/topic/sys/";

    private String token;

    public DMPAliveTask(String token) {
        this.token = token;
    }

    @Override
    public void exec() throws Exception {
        String sn = App.getSn();
        String productKey = DMPConstant.PRODUCT_KEY;

        Map<String, Object> data = new HashMap<>();
        List<Map<String, Object>> dataList = new ArrayList<>();

        data.put("key","isAlive");
        data.put("value","1");
        dataList.add(data);

        Map<String, Object> params = new HashMap<>();

        params.put("data", dataList);

        Map<String, Object> parametersBody = new HashMap<>();
        // Integer division gives whole epoch seconds, boxed as a Long.
        parametersBody.put("messageId", System.currentTimeMillis()/1000);
        parametersBody.put("params", params);

        String url = HttpManager.url(HOST_URL + productKey + "/" + sn + "/" + "property/batch");
        String body = JsonUtil.toJson(parametersBody);
        Log.i("DMPAliveTask", "url = " + url);
        Log.i("DMPAliveTask", "body = " + body);
        // doPost2 returns "" after any I/O error, which lands in the empty-reply branch below.
        String postResult = doPost2(url, body, token);
        Log.i("DMPAliveTask", "result = " + postResult);
        if (!TextUtils.isEmpty(postResult)) {
            DMPCommonResult commonResult = JsonUtil.fromJson(postResult, DMPCommonResult.class);
            if (commonResult != null) {
                handleResult(commonResult);
            } else {
                onError("在线上传错误");
            }
        } else {
            onError("在线上传错误");
        }
    }


    /**
     * setDoOutput turns the request into a POST. The body is sent as text, and the reply lines are
     * joined without line separators. An HTTP error status makes getInputStream throw, so error
     * replies come back as "" rather than as their body.
     */
    public static  String doPost2(String path, String strInfo, String token){
        URL url;
        String result = "";
        try {
            url = new URL(path);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", token);
            //设置参数
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(new String(strInfo.getBytes("utf-8")));
            //发送请求
            out.flush();
            out.close();

            // 定义BufferedReader输入流来读取URL的响应,一行一行的读
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));

            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Body is empty in this class, so a parsed reply has no effect here.
     */
    public void handleResult(DMPCommonResult commonResult) {

    }
}
