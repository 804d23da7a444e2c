/*
 * Parameters of one payment call, serialized by Gson in toString into the string that is sent to
 * the payment service. Callers usually fill it through Builder, whose defaults supply the program
 * type, transaction type and order type. build stamps the current month and day as the date, then
 * copies the builder's values into a new request and creates a fresh config from the display and
 * printing flags. Fields the builder never touches, such as the original-transaction references
 * and the paging values, keep their empty or zero defaults.
 */
package com.be.sunmipay.bean;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc: 收银机支付参数
 */
public class SunmiPayRequest {
    // 支付程序标识符
    public String appType = "";
    // 交易类型
    public String transType = "";
    // 应用Id
    public String appId = "";
    public long amount;
    // 支付渠道标识
    public String payCode = "";
    public String misId = "";
    public String orderId = "";
    public String platformId = "";
    public String oriOrderId = "";
    public String oriPlatformId = "";
    public String oriTransDate = "";
    public String oriReferenceNum = "";
    public String oriVoucherNum = "";
    public String oriAuthNum = "";
    public String orderInfo = "";
    public String orderType = "";
    /**
     * Filled only by the builder constructor with four digits, month then day; oriTransDate
     * receives the same value.
     */
    public String date = "";
    public int page;
    public int pageSize;
    // 配置
    public SunmiPayConfig config;

    public SunmiPayRequest() {
    }

    public SunmiPayRequest(Builder builder) {
        appType = builder.appType;
        transType = builder.transType;
        amount = builder.price;
        orderId = builder.pay_no;
        orderInfo = builder.orderInfo;
        date = builder.date;
        oriTransDate = builder.date;
        payCode = builder.payCode;
        orderType = builder.orderType;
        appId = builder.appId;

        // Each request gets its own config, so requests built from one builder never share flags.
        config = new SunmiPayConfig();
        config.processDisplay = builder.processDisplay;
        config.printIdType = builder.printIdType;
        config.printTicket = builder.printTicket;
        config.resultDisplay = builder.resultDisplay;
        config.remarks = builder.remarks;
    }

    @Override
    public String toString() {
        // The JSON payload, fields in declaration order with config nested; values are escaped and
        // a null field is left out.
        return new Gson().toJson(this);
    }

    public static class Builder {
        // 支付程序标识符
        private String appType = "01";
        // 交易类型
        private String transType = "00";
        // 应用Id
        private String appId = "";
        // 支付金额
        private long price;
        // 支付渠道
        private String payCode = "";
        // 订单号
        private String pay_no = "";
        // 订单类型
        private String orderType = "1";
        // 订单公共部分
        private String orderInfo;
        /**
         * Left null until build overwrites it. orderInfo likewise stays null unless it is set, and
         * Gson then omits it.
         */
        private String date;
        // 显示
        private boolean processDisplay;
        private boolean printTicket;
        private boolean resultDisplay;
        // 身份证隐藏类型
        private String printIdType = "";
        // 关联的商户交易
        private String remarks = "";

        /**
         * Shared by every builder. Only month and day are formatted, so the year is not carried in
         * the request.
         */
        private static SimpleDateFormat mMdd = new SimpleDateFormat("MMdd");

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setTransType(String transType) {
            this.transType = transType;
            return this;
        }

        public Builder setPrintIdType(String printIdType) {
            this.printIdType = printIdType;
            return this;
        }

        /**
         * The boxed Boolean is unboxed into a primitive field, so passing null throws
         * NullPointerException; the same holds for the other two flag setters.
         */
        public Builder setProcessDisplay(Boolean processDisplay) {
            this.processDisplay = processDisplay;
            return this;
        }


        public Builder setPrintTicket(Boolean printTicket) {
            this.printTicket = printTicket;
            return this;
        }

        public Builder setResultDisplay(Boolean resultDisplay) {
            this.resultDisplay = resultDisplay;
            return this;
        }

        public Builder setRemarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        /**
         * The amount in fen, rounded half up to a whole fen: 1233.9999f gives 1234, 12.5f gives 13.
         */
        public Builder setPrice(float price) {
            // Float.toString yields the short decimal form of the float, not its exact binary
            // value, so the rounding works on the digits the caller wrote.
            return setPrice(new BigDecimal(Float.toString(price)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
        }

        public Builder setPrice(long price) {
            this.price = price;
            return this;
        }

        public Builder setPayCode(String payCode) {
            this.payCode = payCode;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }

        public Builder setPay_no(String pay_no) {
            this.pay_no = pay_no;
            return this;
        }

        public SunmiPayRequest build() {
            // The date is taken at build time, not when the builder was created, and replaces any
            // earlier value.
            date = mMdd.format(new Date());
            return new SunmiPayRequest(this);
        }
    }
}
