/*
 * Offline payment reply with the payer openid, payment method, price and a nested fee breakdown.
 */
package com.ke51.selservice.net.http.result;

public class PayResult extends BaseResult {

    public String openid;
    public String pay_method;
    public float price;
    public FeeInfo fee_info;

    public static class FeeInfo {
        public float fee;
        public float fee_back_price;
    }
}
