/*
 * Product record kept in plain public fields, mostly strings that default to "". isUnitOfWeight
 * decides from unit_name whether the product is sold by weight, isAllow_fluctuation_price reads a
 * "Y" flag, and copy builds a duplicate whose VipPrice entries are copied one by one, so the two
 * lists share no entries.
 */
package com.ke51.selservice.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Product {

    public String proid = "", num = "",  name = "", price = "", unit_name = "", stock_sum = "", sku_no = "",
            no = "", bar_code = "", cn_py = "",  cate_id;
    public String type = "";

    public String allow_fluctuation_price = "";
    public boolean is_loose;
    public List<VipPrice> vip_price;
    public String supplier_id = "";
    public boolean deprecated;
    public boolean intercept_promotion;  // 是否离开秤后启动营销

    /**
     * Exact, case-sensitive match against the listed spellings; unit_name must not be null.
     */
    public boolean isUnitOfWeight() {
        return unit_name.equals("斤") ||
                unit_name.equals("两") ||
                unit_name.equals("克") ||
                unit_name.equals("公斤") ||
                unit_name.equals("千克") ||
                unit_name.equals("G") ||
                unit_name.equals("g") ||
                unit_name.equals("kg") ||
                unit_name.equals("Kg") ||
                unit_name.equals("KG")
                ;
    }

    public boolean isAllow_fluctuation_price() {
        // Null or empty means not allowed, and only an exact "Y" returns true, so "y" gives false.
        if (TextUtils.isEmpty(allow_fluctuation_price)) {
            return false;
        }
        return allow_fluctuation_price.equals("Y");
    }

    public boolean equals(Product another) {
        return proid.equals(another.proid) && sku_no.equals(another.sku_no) && !price.equals(another.price);
    }

    public Product copy() {

        Product pro = new Product();
        pro.proid = proid;
        pro.num = num;
        pro.name = name;
        pro.price = price;
        pro.cate_id = cate_id;
        pro.unit_name = unit_name;
        pro.no = no;
        pro.bar_code = bar_code;
        pro.cn_py = cn_py;
        pro.stock_sum = stock_sum;
        pro.sku_no = sku_no;
        pro.type = type;
        // A null vip_price becomes an empty list in the copy.
        pro.vip_price = new ArrayList<>();
        if (vip_price != null) {
            for (VipPrice vp : vip_price)
                pro.vip_price.add(vp.copy());
        }
        pro.allow_fluctuation_price = allow_fluctuation_price;
        pro.is_loose = is_loose;
        pro.supplier_id = supplier_id;
        pro.deprecated = deprecated;
        return pro;
    }
}
