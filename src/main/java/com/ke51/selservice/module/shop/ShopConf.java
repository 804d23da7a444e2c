/*
 * Holds shop-level settings: discount and point-deduction values, payment method and discount
 * lists, SMS verification switches, device enable flags and receipt settings through a nested
 * TicketConfig. Most flags stay as raw strings for callers to interpret, while directQrCodePay and
 * isUnionPayChannel turn theirs into booleans. BonusDeductibleRate pairs a point count with a
 * money amount.
 */
package com.ke51.selservice.module.shop;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopConf {
    private String hsh_shop_enable;
    private String is_union_channel;
    private String wanyou_shop_enable;//是否使用万优设备
    private String boting_shop_enable;
    /**
     * Primitive float, so it reads 0 when never set instead of null.
     */
    private float deductible_limit;
    private List<String> vip_discount; // 会员折扣
    private BonusDeductibleRate bonus_deductible_ratio;
    private ArrayList<String> pay_method_list;
    private String call_customer_num;
    private ArrayList<String> discount_rate_list;
    private String check_vip_smscode;//会员支付短信验证开关
    private String debt_code_need; // 添加欠款是否需要验证码
    /**
     * Receipt decoration settings; stays null until set, and getPrintConfig returns it as is.
     */
    private TicketConfig print_config;
    private String direct_qrcode_pay;

    public List<String> getVip_discount() {
        return vip_discount;
    }

    public void setVip_discount(List<String> vip_discount) {
        this.vip_discount = vip_discount;
    }

    /**
     * These enable-flag getters return the raw string, possibly null, and their names differ from
     * the fields they read.
     */
    public String getWanyou_shop_enable() {
        return wanyou_shop_enable;
    }

    public String getBoTing_shop_enable() {
        return boting_shop_enable;
    }

    public String getHshShopEnable() {
        return hsh_shop_enable;
    }

    public float getDeductibleLimit() {
        return deductible_limit;
    }

    public void setDeductible_limit(float deductible_limit) {
        this.deductible_limit = deductible_limit;
    }

    public BonusDeductibleRate getBonus_deductible_ratio() {
        return bonus_deductible_ratio;
    }

    public void setBonus_deductible_ratio(BonusDeductibleRate bonus_deductible_ratio) {
        this.bonus_deductible_ratio = bonus_deductible_ratio;
    }

    public ArrayList<String> getPay_method_list() {
        return pay_method_list;
    }

    public void setPay_method_list(ArrayList<String> pay_method_list) {
        this.pay_method_list = pay_method_list;
    }

    public String getCall_customer_num() {
        return call_customer_num;
    }

    public void setCall_customer_num(String call_customer_num) {
        this.call_customer_num = call_customer_num;
    }

    public ArrayList<String> getDiscount_rate_list() {
        return discount_rate_list;
    }

    public void setDiscount_rate_list(ArrayList<String> discount_rate_list) {
        this.discount_rate_list = discount_rate_list;
    }

    /**
     * getCheckDebtSmsCode below reads debt_code_need despite its name; both return raw strings
     * left for the caller to interpret.
     */
    public String getCheckVipSmsCode() {
        return check_vip_smscode;
    }

    public String getCheckDebtSmsCode(){
        return debt_code_need;
    }

    public void setCheck_vip_smscode(String check_vip_smscode) {
        this.check_vip_smscode = check_vip_smscode;
    }

    public TicketConfig getPrintConfig() {
        return print_config;
    }

    public void setPrint_config(TicketConfig print_config) {
        this.print_config = print_config;
    }

    /**
     * Only the exact literal "是" counts as true; null, empty or any other value gives false.
     */
    public boolean directQrCodePay() {
        return ! TextUtils.isEmpty(direct_qrcode_pay) && direct_qrcode_pay.equals("是");
    }

    public boolean isUnionPayChannel(){
        return !TextUtils.isEmpty(is_union_channel) && is_union_channel.equals("是");
    }

    /**
     * Conversion pair between points and money; the constructor zeroes both units, so a fresh
     * instance holds 0 points for 0 money.
     */
    public static class BonusDeductibleRate {
        public float bonus_unit;//积分抵扣 几个积分
        public float price_unit;//积分抵扣  抵扣几元

        public BonusDeductibleRate() {
            bonus_unit = 0;
            price_unit = 0;
        }

        public float getBonus_unit() {
            return bonus_unit;
        }

        public void setBonus_unit(float bonus_unit) {
            this.bonus_unit = bonus_unit;
        }

        public float getPrice_unit() {
            return price_unit;
        }

        public void setPrice_unit(float price_unit) {
            this.price_unit = price_unit;
        }
    }
}
