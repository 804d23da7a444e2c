/*
 * Holds one member price tier, an index and a price string; getPrice turns the string into a float
 * through DecimalUtil.trim, and copy duplicates both fields.
 */
package com.ke51.selservice.bean;

import com.ke51.selservice.utlis.DecimalUtil;

@SuppressWarnings("unused")
public class VipPrice {
    public int index;
    public String price;

    public int getIndex() {
        return index;
    }

    public float getPrice() {
        return DecimalUtil.trim(price);
    }

    public VipPrice copy() {
        VipPrice vipPrice = new VipPrice();
        vipPrice.index = index;
        vipPrice.price = price;
        return vipPrice;
    }
}
