package com.be.sunmipay.bean;

/**
 * The payment app's answer to a payment request. resultCode "0" is paid, "1" still paying (ask
 * again later); any other code is a refusal explained by resultMsg.
 */
public class SunmiPayResponse {
    public String resultCode;
    public String resultMsg;
    //授权码
    public String authNum;
    //alipay / wxpay / ...
    public String platform;
    public String orderId;
    //金额，单位分
    public long amount;

    /**
     * Only "0" counts as paid. A null code is neither paid nor pending.
     */
    public boolean isSucceed() {
        return "0".equals(resultCode);
    }

    public boolean needQuery() {
        return "1".equals(resultCode);
    }
}
