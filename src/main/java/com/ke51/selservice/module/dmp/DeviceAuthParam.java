/*
 * A plain bean of seven string fields, with a getter and setter for each. Nothing is validated or
 * derived here, so every value, sign and signMethod included, must be set by the caller.
 */
package com.ke51.selservice.module.dmp;

/**
 * The signed body of the device platform's register and token calls.
 */
public class DeviceAuthParam {
    /**
     * Held as a String rather than a number, so its format is whatever the caller puts in.
     */
    private String timestamp;
    private String deviceId;
    private String operator;
    private String deviceKey;
    private String productKey;
    private String signMethod;
    /**
     * Only stored here; this class never computes or checks the signature.
     */
    private String sign;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
