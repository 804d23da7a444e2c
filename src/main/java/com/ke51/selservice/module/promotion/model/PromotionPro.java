/*
 * One product entry in a promotion's condition or result list, parsed from JSON and matched
 * against order products by proid and sku number.
 */
package com.ke51.selservice.module.promotion.model;

import android.text.TextUtils;

import com.ke51.selservice.module.order.OrderPro;

public class PromotionPro {

    public String name;

    public String proid;

    public String price;

    public String status;

    public String sku_no;

    public String discount;

    public String bar_code;

    //第二件半价 的最大数量
    public float num;

    //相同商品同一单的最大购买数量
    public float per_order_limit;

    /**
     * Overloads rather than overrides Object.equals, so collections never call it. An empty sku
     * counts as "0".
     */
    public boolean equals(OrderPro op) {
        String sno = getSkuNo();
        return proid.equals(op.proid) && sno.equals(op.style_id);
    }

    /**
     * Writes the "0" default back into sku_no, so map keys and equals always see the same value.
     */
    public String getSkuNo(){
        if(TextUtils.isEmpty(sku_no)){
            sku_no = "0";
        }
        return sku_no;
    }

    public boolean enable(){
        return !TextUtils.isEmpty(status) && status.equals("启用");
    }
}
