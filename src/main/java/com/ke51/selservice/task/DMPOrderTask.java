/*
 * Uploads one offline order as a batch of device properties over HTTP. The constructor parses the
 * stored order content as a JSON list and keeps only its first entry. exec turns that entry's
 * order info and first payment into a list of key/value maps, wraps them as params.data with a
 * seconds-based messageId, and posts the JSON through doPost2 with the token as the Authorization
 * header. A non-empty, parseable reply goes to handleResult; an empty or unparseable one goes to
 * onError.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ke51.selservice.App;
import com.ke51.selservice.DMPConstant;
import com.ke51.selservice.bean.SyncOrderModel;
import com.ke51.selservice.database.table.OfflineOrder;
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

public class DMPOrderTask extends Task {
    /**
     * Sent unchanged as the Authorization header value, with no prefix added.
     */
    private String token;
    /**
     * Stays null when the order content fails to parse or holds an empty list, and then exec
     * returns without posting.
     */
    private SyncOrderModel syncOrderModel;

    /**
     * Public and non-final, so exec uses whatever this holds when it runs, then appends the
     * product key, the device serial and "/property/batch".
     */
    public static String HOST_URL = "https://dmp-https.cuiot.cn:8943/topic/sys/";

    public DMPOrderTask (String token, OfflineOrder order) {
        this.token = token;
        ArrayList<SyncOrderModel> syncOrders = JsonUtil.fromJson(
                order.getContent(), new TypeToken<ArrayList<SyncOrderModel>>() {}.getType());
        if (syncOrders != null && syncOrders.size() > 0) {
            syncOrderModel = syncOrders.get(0);
        }
    }

    @Override
    public void exec() throws Exception {
        // This return is silent, so neither handleResult nor onError fires for an order with no
        // usable entry.
        if (syncOrderModel == null) return;

        SyncOrderModel.OrderInfo orderInfo = syncOrderModel.getOrderInfo();
        // Only the first payment entry is read, and only its name is used, to pick the payMethod
        // code.
        SyncOrderModel.Pay pay = syncOrderModel.getOrderPay().get(0);

        String sn = App.getSn();
        String productKey = DMPConstant.PRODUCT_KEY;

        // Each property is a map with exactly two entries, "key" and "value", and the JSON array
        // keeps the order in which they are added here.
        List<Map> lists = new ArrayList<>();
        Map<String, Object> versionMap = new HashMap();
        versionMap.put("key", "systemVersion");
        versionMap.put("value", "1.5.7");
        lists.add(versionMap);

        Map<String, Object> equipmentNoMap = new HashMap();
        equipmentNoMap.put("key", "equipmentNo");
        equipmentNoMap.put("value", App.getSn());
        lists.add(equipmentNoMap);

        // outNo, no and transactionId all carry the same order number.
        Map<String, Object> outNoMap = new HashMap();
        outNoMap.put("key", "outNo");
        outNoMap.put("value", orderInfo.no);
        lists.add(outNoMap);

        Map<String, Object> noMap = new HashMap();
        noMap.put("key", "no");
        noMap.put("value", orderInfo.no);
        lists.add(noMap);

        Map<String, Object> orderNumMap = new HashMap();
        orderNumMap.put("key", "transactionId");
        orderNumMap.put("value", orderInfo.no);
        lists.add(orderNumMap);

        Map<String, Object> payTimeMap = new HashMap();
        payTimeMap.put("key", "payTime");
        payTimeMap.put("value", orderInfo.create_time);
        lists.add(payTimeMap);

        // orderPrice comes from original_price, while price below comes from price, and both are
        // sent as the model holds them.
        Map<String, Object> orderPriceMap = new HashMap();
        orderPriceMap.put("key", "orderPrice");
        orderPriceMap.put("value", orderInfo.original_price);
        lists.add(orderPriceMap);

        // payStatus and isAlive are always the string "1", whatever the order contains.
        Map<String, Object> payStatusMap = new HashMap();
        payStatusMap.put("key", "payStatus");
        payStatusMap.put("value", "1");
        lists.add(payStatusMap);

        Map<String, Object> priceMap = new HashMap();
        priceMap.put("key", "price");
        priceMap.put("value", orderInfo.price);
        lists.add(priceMap);

        Map<String, Object> payMethodMap = new HashMap();
        payMethodMap.put("key", "payMethod");
        payMethodMap.put("value", getPayMethodCode(pay.name));
        lists.add(payMethodMap);

        Map<String, Object> devNameMap = new HashMap();
        devNameMap.put("key", "dev_name");
        devNameMap.put("value", App.getModel());
        lists.add(devNameMap);

        Map<String, Object> isAliveMap = new HashMap();
        isAliveMap.put("key", "isAlive");
        isAliveMap.put("value", "1");
        lists.add(isAliveMap);

        Map<String, Object> dataMap = new HashMap();
        dataMap.put("data", lists);

        Map<String, Object> postMap = new HashMap();
        // Integer division drops the milliseconds, so 12,345 ms gives an id of 12, and two uploads
        // in the same second share an id.
        postMap.put("messageId", System.currentTimeMillis()/1000);
        postMap.put("params", dataMap);

        String reqUrl = HttpManager.url(HOST_URL + productKey + "/" + sn + "/property/batch");
        String req = JsonUtil.toJson(postMap);
        // doPost2 does not throw on I/O failure; it returns only what was read before the
        // exception, which is empty if no reply line arrived.
        String res = doPost2(reqUrl, req, token);

        Log.i("DMPOrderTask", "url = " + reqUrl);
        Log.i("DMPOrderTask", "body = " + req);
        Log.i("DMPOrderTask", "result = " + res);

        // Only emptiness and parseability are checked here, and the result's code is left for
        // handleResult to judge.
        if (!TextUtils.isEmpty(res)) {
            DMPCommonResult result = JsonUtil.fromJson(res, DMPCommonResult.class);
            if (result != null) {
                handleResult(result);
            } else {
                onError("在线上传错误");
            }
        } else {
            onError("在线上传错误");
        }
    }

    /**
     * Empty hook, so without an override a parsed reply is accepted whatever its code.
     */
    public void handleResult(DMPCommonResult commonResult) { }

    /**
     * Maps the payment name to a code: cash gives "1", bank card "2", the face, code-scan and two
     * mobile-wallet names "3", and balance "4". Any other name, including null, falls through to
     * "5", because each check calls equals on the literal.
     */
    private String getPayMethodCode(String currPay) {
        if ("现金支付".equals(currPay)) return "1";
        if ("银行卡支付".equals(currPay)) return "2";
        if ("刷脸支付".equals(currPay)
                || "刷码支付".equals(currPay)
                || "微信支付".equals(currPay)
                || "支付宝支付".equals(currPay)
        ) return "3";
        if ("余额支付".equals(currPay)) return "4";
        return "5"; //其它
    }

    /**
     * Blocking POST over URLConnection that runs on the calling thread, and it labels the JSON
     * body as application/octet-stream.
     */
    public static String doPost2(String reqUrl, String req, String token) {
        BufferedReader reader = null;
        String result = "";
        try {
            URL url = new URL(reqUrl);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", token);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(new String(req.getBytes("utf-8")));

            //发送完成关闭输出流
            out.flush();
            // The body has to be flushed and closed before getInputStream is called, because that
            // is where the reply is awaited.
            out.close();
            //读取返回的响应
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String response = "";
            // readLine strips line breaks, so a reply of several lines is joined into one string
            // with no separators.
            while ((response = reader.readLine()) != null) {
                result += response;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }
}
