/*
 * One product entry in a promotion plan, with discount, original and new price, and return rate.
 */
package com.ke51.selservice.module.promotion.model;

public class PromotionPlanPro {
    public int id;
    public String create_time;
    public String promotion_no;
    public String product_id;
    public double discount;
    public double original_price;
    public double price;
    public String return_rate;
}
