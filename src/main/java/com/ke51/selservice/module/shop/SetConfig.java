/*
 * Holds voucher-deduction settings as raw strings and turns them into a yes/no flag, an all-goods
 * range check and a fractional rate.
 */
package com.ke51.selservice.module.shop;

import android.text.TextUtils;

import com.ke51.selservice.utlis.DecimalUtil;

public class SetConfig {
    public String cash_ip;
    public String allow_handsel_price_to_reduce; // 会员储值购物券领用后是否可以抵扣小票价格  是 否
    public String handsel_price_reduction_range; //抵扣商品范围 全场 主营 特价
    public String handsel_price_reduction_rate; //使用时抵扣比例（百分数）

    public boolean allowShoppingCardHandsel(){
        return notEm(allow_handsel_price_to_reduce) && allow_handsel_price_to_reduce.equals("是");
    }

    public boolean handselAllPro(){
        return notEm(handsel_price_reduction_range) && handsel_price_reduction_range.equals("全场");
    }

    /**
     * A zero rate returns 0 directly; otherwise the percent is divided by 100, e.g. 15 becomes
     * 0.15, and passed to DecimalUtil.trim again.
     */
    public float handselReduceRate(){
        float rate = DecimalUtil.trim(handsel_price_reduction_rate);
        return (rate == 0f) ? 0f : DecimalUtil.trim(rate / 100f);
    }

    private boolean em(String s){
        return TextUtils.isEmpty(s);
    }

    private boolean notEm(String s){
        return ! TextUtils.isEmpty(s);
    }
}
