/*
 * Builds a DeviceAuthParam stamped with the current time and signed with HmacSHA256 over its
 * fields, keyed by the caller's secret.
 */
package com.ke51.selservice.module.dmp.utils;

import com.ke51.selservice.module.dmp.DeviceAuthParam;

public class AuthAddParamsUtils {

    /**
     * The sign method name is itself part of the signed text, so the receiver must see the same
     * string.
     */
    private static final String HMACSHA_256 = "HMACSHA256";

    public static DeviceAuthParam addParams(String deviceId, String operator, String deviceKey, String productKey, String secret) {
        DeviceAuthParam param = new DeviceAuthParam();

        // Epoch milliseconds as text; being signed, it gives each call a new signature.
        param.setTimestamp(String.valueOf(System.currentTimeMillis()));
        param.setDeviceId(deviceId);
        param.setOperator(operator);
        param.setDeviceKey(deviceKey);
        param.setProductKey(productKey);
        param.setSignMethod(HMACSHA_256);

        // 待签名串: deviceId+deviceKey+productKey+signMethod+operator+timestamp，以 secret 为密钥做 HmacSHA256 签名
        param.setSign(
                HmacSha256.sha256Hmac(param.getDeviceId()
                        + param.getDeviceKey()
                        + param.getProductKey()
                        + param.getSignMethod()
                        + param.getOperator()
                        + param.getTimestamp(), secret)
        );
        // The sign is computed from the getters after every setter has run, so the signed values
        // are exactly the ones sent.
        return param;
    }
}
