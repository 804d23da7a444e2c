/*
 * One promotion condition, matched by id against category or supplier ids.
 */
package com.ke51.selservice.module.promotion.model;

public class PromotionCondition {
    public String id = "";

    //单个商品的最大优惠
    public float per_order_limit;

    //阶梯优惠商品的折扣率
    public String discount_rate;
}
