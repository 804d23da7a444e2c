package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Zoloz smile2pay SDK (not served by any registry; the face app it drives is the
 * host's). Meta info is the device's description as JSON; a verify answers with an ftoken for the
 * initialised zim id. Both answer off the main thread, as the SDK does. Codes: 1000 done, 1001
 * bad input.
 */
public class Zoloz {
    private static Zoloz instance;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public void zolozGetMetaInfo(Map<String, String> conf, ZolozCallback callback) {
        new Thread(() -> {
            Map<String, String> rsp = new HashMap<>();
            rsp.put("code", "1000");
            rsp.put("metainfo", new JSONObject(conf).toString());
            callback.response(rsp);
        }).start();
    }

    public void zolozVerify(String zimId, Map<String, Object> params, ZolozCallback callback) {
        new Thread(() -> {
            Map<String, String> rsp = new HashMap<>();
            if (zimId == null || zimId.isEmpty() || params.get("zim.init.resp") == null) {
                rsp.put("code", "1001");
                rsp.put("msg", "bad init data");
            } else {
                rsp.put("code", "1000");
                rsp.put("ftoken", "FT" + UUID.nameUUIDFromBytes(zimId.getBytes()).toString().replace("-", ""));
            }
            callback.response(rsp);
        }).start();
    }
}
