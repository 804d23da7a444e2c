/*
 * Sets lines to a special price by turning that price into a ten-point discount rate. The shared
 * flow in DiscountBasePromotionHandler then applies that rate and labels it as a special-price
 * promotion.
 */
package com.ke51.selservice.module.promotion;

import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.handler.DiscountBasePromotionHandler;
import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.HashMap;

public class SpecialPricePromotionHandler extends DiscountBasePromotionHandler {

    public SpecialPricePromotionHandler(PromotionBean promotion) {
        super(promotion);
    }

    @Override
    protected float calcDiscountRate(HashMap<String, PromotionPro> map_result_pro, float rate, OrderPro orderPro) {
        float price_pro = mPromotion.all_pro_special_price;
        final String proIdStyleId = orderPro.proid + orderPro.style_id;
        if (map_result_pro.containsKey(proIdStyleId)) {
            PromotionPro promotionPro = map_result_pro.get(proIdStyleId);
            float price = DecimalUtil.trim(promotionPro.price);
            if (price > 0) {
                price_pro = price;
            }
        }
        // 在非零元等情况下, 计算特价百分比
        if (price_pro > 0 && orderPro.price > 0) {
            rate = DecimalUtil.trim(price_pro / orderPro.price * 10, 4);
        }
        return rate;
    }

    @Override
    protected void setDiscount(OrderPro orderPro, float discountRate) {
        orderPro.setDiscountRate(discountRate, "特价促销");
        orderPro.promotion_id = mPromotion.id;
    }
}
