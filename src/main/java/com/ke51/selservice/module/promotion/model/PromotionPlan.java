/*
 * Promotion plan with an id, a number, a time window and its products.
 */
package com.ke51.selservice.module.promotion.model;

import java.util.List;

public class PromotionPlan {
    public int id;
    public String no;
    public long start_time;
    public long end_time;
    public List<PromotionPlanPro> product_list;
}
