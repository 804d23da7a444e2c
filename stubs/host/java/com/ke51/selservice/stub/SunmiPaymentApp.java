package com.ke51.selservice.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.be.sunmipay.PaymentAidlInterface;
import com.be.sunmipay.SunmiPayManager;
import com.be.sunmipay.SunmiPayReceiver;

import org.json.JSONObject;
import org.robolectric.Shadows;

import android.app.Application;

/**
 * Stand-in for the Sunmi payment app, the host's side: its service takes the request JSON, the
 * customer pays by WeChat face, and it answers with the result broadcast.
 */
public class SunmiPaymentApp extends PaymentAidlInterface.Stub {
    private final Context context;
    public String lastRequest;

    private SunmiPaymentApp(Context context) {
        this.context = context;
    }

    /** Installs the app's service and lets the payment app bind to it again. */
    public static SunmiPaymentApp install(Application app) {
        SunmiPaymentApp service = new SunmiPaymentApp(app);
        Intent intent = new Intent("sunmi.payment.action.entry.aidl").setPackage("com.sunmi.payment");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.sunmi.payment", "com.sunmi.payment.PaymentService"), service);
        SunmiPayManager.get().release();
        SunmiPayManager.get().init(app);
        return service;
    }

    @Override
    public void call(String json) {
        lastRequest = json;
        try {
            JSONObject request = new JSONObject(json);
            JSONObject response = new JSONObject();
            response.put("resultCode", "0");
            response.put("resultMsg", "交易成功");
            response.put("platform", "wxpay");
            response.put("authNum", "A" + request.getString("orderId"));
            response.put("orderId", request.getString("orderId"));
            response.put("amount", request.getLong("amount"));
            context.sendBroadcast(new Intent(SunmiPayReceiver.ACTION_RESULT).putExtra(SunmiPayReceiver.EXTRA_RESPONSE, response.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
