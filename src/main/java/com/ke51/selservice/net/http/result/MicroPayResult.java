/*
 * Micro-pay reply with the payment details nested under result.
 */
package com.ke51.selservice.net.http.result;

public class MicroPayResult extends BaseResult {

    public class Result {
        public String no;
        public String auth_code;
        public String remark;
        public String pay_method;
        public String pay_channel_id;
        public String price;
        public String fee;
        public String pay_time;
        public String pay_status;
    }

    public Result result;

    /**
     * Replaces the base errcode check: the result is true only when result exists and its
     * pay_status equals 支付中, so an errcode of NEED_QUERY on its own no longer triggers a query.
     */
    @Override
    public boolean needQuery() {
        return result != null && result.pay_status.equals("支付中");
    }
}
