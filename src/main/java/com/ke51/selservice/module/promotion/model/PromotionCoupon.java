/*
 * Coupon data carried by a promotion, returned by PromotionBean.getCoupon().
 */
package com.ke51.selservice.module.promotion.model;

public class PromotionCoupon {
    public String coupon_id;

    public String name;

    public String title;

    public float full;

    public float price;

}
