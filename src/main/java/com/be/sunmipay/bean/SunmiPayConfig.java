/*
 * Display, ticket-printing and remark options for one payment. toString joins the fields into a
 * JSON object, with the booleans bare and the strings quoted as they stand.
 */
package com.be.sunmipay.bean;

public class SunmiPayConfig {
    // 是否显示支付进度
    public boolean processDisplay;
    // 是否显示支付结果, 如成功，失败界面等
    public boolean resultDisplay;
    // 是否需要打印小票
    public boolean printTicket;
    // 打印小票中身份证隐藏方式
    public String printIdType = "";
    // 关联的商户订单
    public String remarks = "";

    @Override
    public String toString() {
        return "{" +
                "\"processDisplay\":" + processDisplay +
                ", \"resultDisplay\":" + resultDisplay +
                ", \"printTicket\":" + printTicket +
                ", \"printIdType\":\"" + printIdType + '\"' +
                ", \"remarks\":\"" + remarks + '\"' +
                '}';
    }
}
