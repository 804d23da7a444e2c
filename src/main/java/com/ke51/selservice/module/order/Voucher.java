package com.ke51.selservice.module.order;

import com.ke51.selservice.utlis.DecimalUtil;

import java.io.Serializable;

/**
 * A coupon as the coupon service returns it; sorting puts the most valuable one first.
 */
public class Voucher implements Comparable<Voucher>, Serializable {
    //券码
    public String no;
    public String name;
    //未使用 / 已使用 / 已过期
    public String status;
    public String week_days;
    public String allow_other_discount;
    public int stack_num;
    public String price;
    public String limit;
    public String except_cate_id;
    public String type;
    public String package_proid;
    public String overlay;
    public String range_type;
    public String range_list;
    public String range_except_pros;
    public String range_except_categorys;

    @Override
    public int compareTo(Voucher o) {
        // Compares o before this, so the higher price sorts first. A voucher of 10 comes ahead of
        // one of 5.
        return Float.compare(DecimalUtil.parse(o.price), DecimalUtil.parse(price));
    }
}
