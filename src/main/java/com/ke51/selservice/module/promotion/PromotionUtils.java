package com.ke51.selservice.module.promotion;

import com.ke51.selservice.bean.Product;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.model.PromotionPlan;
import com.ke51.selservice.module.promotion.model.PromotionPlanPro;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.List;

/**
 * The sale price plans: kept in memory, stored through PromotionPlanDao, and looked up by product.
 */
public class PromotionUtils {
    /**
     * One shared instance; the plans list it holds is shared by every caller of get().
     */
    private static final PromotionUtils ourInstance = new PromotionUtils();
    private List<PromotionPlan> mPlans;

    public static PromotionUtils get() {
        return ourInstance;
    }

    private PromotionUtils() {
    }

    public List<PromotionPlan> getPromotionList() {
        // Read from the dao only while nothing is held, so a null from the dao is asked for again
        // on the next call.
        if (mPlans == null) {
            mPlans = DaoManager.get().getPromotionPlanDao().getPromotionPlanList();
        }
        return mPlans;
    }

    public void replace(List<PromotionPlan> plans) {
        // Memory is set before storing, so lookups use the new plans even if the dao write is
        // slow.
        mPlans = plans;
        DaoManager.get().getPromotionPlanDao().updatePromotion(plans);
    }

    /**
     * The plan price of the product in a plan running now (start_time ≤ now ≤ end_time, in
     * seconds), or -1 when none applies.
     */
    private float planPrice(String proid) {
        List<PromotionPlan> plans = getPromotionList();
        if (plans == null || proid == null) {
            return -1F;
        }
        // Plan times are in seconds; both ends of the range count as running.
        long now = System.currentTimeMillis() / 1000;
        for (PromotionPlan plan : plans) {
            if (plan.product_list == null || now < plan.start_time || now > plan.end_time) {
                continue;
            }
            // The first running plan that lists the product wins, in list order.
            for (PromotionPlanPro p : plan.product_list) {
                if (proid.equals(p.product_id)) {
                    return DecimalUtil.trim((float) p.price);
                }
            }
        }
        return -1F;
    }

    public float onSale(Product product) {
        return planPrice(product.proid);
    }

    /**
     * Marks a cart line down to its plan price: the difference is kept on the line and taken off
     * its subtotal.
     */
    public float onSale(OrderPro pro) {
        float price = planPrice(pro.proid);
        // A plan price at or above the line price leaves the difference as it was; -1 (no plan)
        // never sets it.
        if (price >= 0 && price < pro.price) {
            pro.promotion_plan_diff_price = DecimalUtil.trim(pro.price - price);
        }
        return price;
    }
}
