package com.alipay.iot.sdk.payment;

import com.alipay.iot.sdk.device.DeviceAPI;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Alipay IoT SDK's payment API (not served by any registry): signs a payment code
 * or face token with the order info under the device's key (HmacSHA256, Base64); an
 * uninitialised device signs nothing.
 */
public class PaymentAPI {
    private final DeviceAPI device;

    public PaymentAPI(DeviceAPI device) {
        this.device = device;
    }

    public String signWithPaymentQrcode(String code, String orderInfo) {
        return sign("qrcode", code, orderInfo);
    }

    public String signWithFaceToken(String ftoken, String orderInfo) {
        return sign("ftoken", ftoken, orderInfo);
    }

    private String sign(String kind, String factor, String orderInfo) {
        if (device.getDeviceStatus() != 1 || factor == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(device.getDeviceId().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((kind + "|" + factor + "|" + orderInfo).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig);
        } catch (Exception e) {
            return "";
        }
    }
}
