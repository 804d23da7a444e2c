/*
 * Supplies the rate for ordinary discount promotions and applies it under the discount-promotion
 * label through the shared DiscountBasePromotionHandler flow.
 */
package com.ke51.selservice.module.promotion.handler;

import android.text.TextUtils;

import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.HashMap;

public class DiscountPromotionHandler extends DiscountBasePromotionHandler {

    public DiscountPromotionHandler(PromotionBean promotion) {
        super(promotion);
    }

    @Override
    protected float calcDiscountRate(HashMap<String, PromotionPro> map_result_pro, float rate, OrderPro orderPro) {
        float price_pro = mPromotion.all_pro_special_price;
        final String proIdStyleId = orderPro.proid+ orderPro.style_id;
        if (map_result_pro.containsKey(proIdStyleId)) {
            PromotionPro promotionPro = map_result_pro.get(proIdStyleId);
            if (!TextUtils.isEmpty(promotionPro.discount)) {
                rate = DecimalUtil.trim(DecimalUtil.trim(promotionPro.discount, 4) * 10, 3);
            }
        } else if (price_pro > 0 && orderPro.price > 0) {
            rate = DecimalUtil.trim(price_pro / orderPro.price * 10, 4);
        }
       return rate;
    }

    @Override
    protected void setDiscount(OrderPro orderPro, float discountRate) {
        orderPro.setDiscountRate(discountRate, "打折促销");
        orderPro.promotion_id = mPromotion.id;
    }
}
