/*
 * Abstract base for one promotion type's pricing logic, bound to a single PromotionBean.
 * PromotionBean.setup() calls cancelPromotion() and then, if the VIP gates pass, setup().
 * Subclasses implement both and reach the bean's products and conditions through the delegating
 * getters here.
 */
package com.ke51.selservice.module.promotion.handler;

import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.model.PromotionCondition;
import com.ke51.selservice.module.promotion.model.PromotionPro;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PromotionHandler {
    protected PromotionBean mPromotion;

    public PromotionHandler(PromotionBean promotion) {
        mPromotion = promotion;
    }

    public abstract boolean setup();

    public abstract boolean cancelPromotion();

    /**
     * Applies the rate through OrderPro and tags the product with this promotion's id, so the
     * product records which promotion priced it.
     */
    public void setDiscount(OrderPro p, float dis, String from) {
        p.setDiscountRate(dis, from);
        p.promotion_id = mPromotion.id;
    }

    public boolean hasResultPro() {
        return mPromotion.hasResultPro();
    }

    public ArrayList<PromotionPro> getProCondition() {
        return mPromotion.getConditionPro();
    }

    public ArrayList<PromotionPro> getProResult() {
        return mPromotion.getResultPro();
    }

    public HashMap<String, PromotionPro> getConditionProMap() {
        return mPromotion.getConditionProMap();
    }

    public HashMap<String, PromotionPro> getResultProMap() {
        return mPromotion.getResultProMap();
    }


    public HashMap<String, PromotionCondition> getConditionMap() {
        return mPromotion.getConditionMap();
    }

    /**
     * Returns an empty string when the condition type is null.
     */
    public String getConditionType() {
        String type = mPromotion.getConditionType();
        return type == null ? "" : type;
    }

    public boolean hasConditionPro() {
        return mPromotion.hasConditionPro();
    }

    public String getIds() {
        return "," + mPromotion.getIds() + ",";
    }
}
