/*
 * Holds a flat set of POS settings as public or private string fields, mostly "是"/"否" switches
 * plus passwords, receipt texts and rule strings. Helper methods turn a few switches into
 * booleans, each checking for null or empty first so an unset value never throws; unset switches
 * read as false except in allowBarcodeLessPro, which defaults to true.
 */
package com.ke51.selservice.module.shop;

import android.text.TextUtils;

import com.ke51.selservice.utlis.DecimalUtil;

public class ShopConfList {

    public String clean_machine;

    public String able_operate_log;// 操作日志配置，含“收银日志”时上报

    /**
     * 删除商品时是否打印小票（是|否）
     */
    public String pos_delete_goods_print_receipts;

    public String finish_order_after_pay;

    public String pay_service_v2; //是否使用二版支付服务（是|否）

    /**
     * 是否允许手动输入购物卡号（是|否）
     */
    public String allow_input_shopping_card_manually;

    public String fast_open;

    public String diancanbao_diypay;

    /**
     * 最大挂单次数
     */
    private String allow_limit_max_reset_order_times;

    private String hide_pos_goods_detail;

    /**
     * 是否允许无条码商品开单，未设置时视为允许
     */
    private String allow_goods_without_bar_code;

    public String cannot_get_coupon_after_coupon;

    /**
     * 编辑购物车密码
     */
    public String pos_edit_shopping_cart_password;

    /**
     * 购物车退货密码
     */
    public String pos_return_order_password;

    public String ticket_top_logo;
    public String ticket_bottom_img;
    public String ticket_bottom_text;

    public String coupon_unallowed_after_walletpay;//微信或支付宝支付后是否不允许卡券支付
    public String cannot_get_coupon_after_walletpay;//微信或支付宝支付后是否不允许领卡券

    public String coupon_unallowed_after_discount;//折扣后是否不允许卡券支付

    public String delivery_range_cost;//配送费规则
    public String debt_code_need; // 添加欠款是否需要验证码

    public String fast_serial_no_prefix;


    /**
     * True only for the exact literal "是"; as with the other switch helpers, null or empty gives
     * false.
     */
    public boolean payService2(){
        return !TextUtils.isEmpty(pay_service_v2) && pay_service_v2.equals("是");
    }

    /**
     * 获取POS机编辑购物车密码
     * @return String
     */
    public String editShoppingCartPsw(){
        // Returns the raw password string, null when the field is unset.
        return pos_edit_shopping_cart_password;
    }

    /**
     * 获取退货密码
     * @return String
     */
    public String refundOrderPsw(){
        return pos_return_order_password;
    }

    //是否隐藏商品明细
    public boolean hideViceProList(){
        return ! TextUtils.isEmpty(hide_pos_goods_detail) && hide_pos_goods_detail.equals("是");
    }

    public boolean allowBarcodeLessPro(){
        // An empty value means allowed; any non-empty value other than "是" means not allowed.
        return TextUtils.isEmpty(allow_goods_without_bar_code) || allow_goods_without_bar_code.equals("是");
    }
    /**
     * 支付剩余金额存入会员钱包的单位
     *
     * @return float none is 1
     */
    public float saveWalletUnit() {
        if (TextUtils.isEmpty(pay_remnant_add_to_vip_wallet)) {
            return 1f;
        }
        // A non-empty value goes straight to DecimalUtil.parse; the default of 1 applies only to a
        // null or empty string.
        return DecimalUtil.parse(pay_remnant_add_to_vip_wallet);
    }

    public String pay_remnant_add_to_vip_wallet;
    public String handover_not_print_data;

    //收银日志
    public boolean reportOpLog() {
        // Uses contains rather than equals, so a combined value that includes "收银日志" among other
        // entries still enables reporting.
        return !TextUtils.isEmpty(able_operate_log) && (able_operate_log.contains("收银日志"));
    }


    public boolean allowInputShoppingCardNo() {
        return ! TextUtils.isEmpty(allow_input_shopping_card_manually) && allow_input_shopping_card_manually.equals("是");
    }

    public boolean printAUDTicket() {
        return !TextUtils.isEmpty(pos_delete_goods_print_receipts) &&
                pos_delete_goods_print_receipts.equals("是");
    }

    /**
     * Returns the unparsed string; converting it to a count is left to the caller.
     */
    public String getMaxHangupCount(){
        return allow_limit_max_reset_order_times;
    }


}
