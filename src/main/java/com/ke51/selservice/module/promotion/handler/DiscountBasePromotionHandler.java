/*
 * Shared flow for promotions that lower a line's price by a rate. setup checks each order line
 * against the promotion condition and takes a rate from the promotion or from its category or
 * supplier condition. The subclass adjusts that rate through calcDiscountRate and applies it
 * through setDiscount. A per-order quantity limit for each proid plus style_id key is tracked
 * across lines. A line larger than what remains is split, so only the allowed units are
 * discounted. cancelPromotion clears the discount and id from every line tagged with this
 * promotion.
 */
package com.ke51.selservice.module.promotion.handler;

import android.text.TextUtils;

import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.model.PromotionCondition;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DiscountBasePromotionHandler extends PromotionHandler {

    public DiscountBasePromotionHandler(PromotionBean promotion) {
        super(promotion);
    }

    @Override
    public boolean cancelPromotion() {
        boolean ret = false;
        ArrayList<OrderPro> pros = OrderManager.get().getOrder().prolist;
        for (OrderPro orderPro : pros) {
            if (!TextUtils.isEmpty(orderPro.promotion_id) && orderPro.promotion_id.equals(mPromotion.id)) {
                ret = true;
                orderPro.cancelDiscount();
                orderPro.promotion_id = "";
            }
        }
        return ret;
    }

    /**
     * Receives the rate already chosen from the promotion or condition and returns the final
     * ten-point rate. A result of 10 or more, or below 0, makes setup skip the line.
     */
    protected abstract float calcDiscountRate(HashMap<String, PromotionPro> map_result_pro, float rate, OrderPro orderPro);

    /**
     * Applies the rate under the subclass's own label and tags the line with the promotion id.
     */
    protected abstract void setDiscount(OrderPro orderPro, float discountRate);

    /**
     * Same condition-type dispatch as the other handlers, except that the product type checks the
     * result product map instead of the condition product map.
     */
    private boolean isOnSale(final OrderPro orderPro) {
        String type = getConditionType();
        if (type.equals("all")) {
            return true;
        }
        if (type.equals("product")) {
            final String proidStyleId = orderPro.proid + orderPro.style_id;
            return getResultProMap().containsKey(proidStyleId);
        }

        String key = "";
        if (type.equals("category")) {
            key = orderPro.cate_id;
        } else if (type.equals("supplier")) {
            key = orderPro.supplier_id;
        }
        HashMap<String, PromotionCondition> conditionMap = getConditionMap();
        return conditionMap != null && conditionMap.containsKey(key);
    }

    @Override
    public boolean setup() {
        if (mPromotion == null) return false;
        HashMap<String, PromotionPro> map_result_pro = getResultProMap();
        ArrayList<OrderPro> pros = OrderManager.get().getPros();

        // Scaled to the ten-point scale and kept to four decimals, so 0.75 becomes 7.5.
        float base_rate = DecimalUtil.trim(mPromotion.discount_rate * 10, 4);
        final String type = getConditionType();
        boolean isAll = type.equals("all");
        boolean isCategory = type.equals("category");
        boolean isSupplier = type.equals("supplier");
        boolean isConditionPro = type.equals("product");
        HashMap<String, PromotionCondition> map_con = getConditionMap();
        // Remaining discountable units per proid plus style_id key. Each key is filled the first
        // time it is seen and reduced by every line it covers.
        HashMap<String, Float> map_quantity_limit = new HashMap<>();

        boolean split = false;

        for (int i = 0; i < pros.size(); i++) {
            OrderPro orderPro = pros.get(i);
            // 商品是否满足促销条件
            if (!isOnSale(orderPro)) continue;
            // 已经设置了促销的不处理
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            // 赠送的商品不参与打折
            if (orderPro.isGift()) continue;
            if (orderPro.isMarkdownOfPromotion()) continue;
            if (orderPro.isUnDiscount()) continue;

            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            String cateId = "";
            if (isCategory) {
                cateId = orderPro.cate_id;
            } else if (isSupplier) {
                cateId = orderPro.supplier_id;
            }
            float quantity_limit;
            // A limit of 0 in the promotion, condition or product entry means unlimited, which is
            // stored as Integer.MAX_VALUE.
            if (!map_quantity_limit.containsKey(proIdStyleId)) {
                quantity_limit = Integer.MAX_VALUE;
                if (isAll) {
                    if (mPromotion.per_order_limit != 0) {
                        quantity_limit = mPromotion.per_order_limit;
                    }
                } else if (isCategory || isSupplier) {
                    if (map_con.containsKey(cateId)) {
                        PromotionCondition condition = map_con.get(cateId);
                        if (condition.per_order_limit != 0) {
                            quantity_limit = condition.per_order_limit;
                        }
                    }
                } else if (isConditionPro) {
                    if (map_result_pro.containsKey(proIdStyleId)) {
                        PromotionPro promotionPro = map_result_pro.get(proIdStyleId);
                        if (promotionPro.per_order_limit != 0) {
                            quantity_limit = promotionPro.per_order_limit;
                        }
                    }
                }
                map_quantity_limit.put(proIdStyleId, quantity_limit);
            }
            quantity_limit = map_quantity_limit.get(proIdStyleId);
            // A limit of zero or below means earlier lines have already used up this key's quota.
            if (quantity_limit <= 0) continue;

            // 找到可放到当前订单中的折扣率
            float rate = base_rate;
            if (!map_con.isEmpty() && !TextUtils.isEmpty(cateId) && map_con.containsKey(cateId)) {
                PromotionCondition con = map_con.get(cateId);
                // A category or supplier rate replaces the promotion rate for this line.
                rate = DecimalUtil.trim(DecimalUtil.trim(con.discount_rate, 4) * 10, 4);
            }

            rate = calcDiscountRate(map_result_pro, rate, orderPro);
            // At 10 the rate equals the full price on this scale, as when a special price equals
            // the line price, so such lines are left alone.
            if (rate >= 10 || rate < 0) {
                continue;
            }
            // A line that already carries a lower rate keeps it, and a line discounted by a
            // single-item discount is never overridden.
            if (orderPro.discounted() && orderPro.getDiscountRate() < rate) {
                continue;
            }
            if (orderPro.discounted() && orderPro.discount_from.equals("单品打折")) {
                continue;
            }

            float orderNum = orderPro.num;
            // With a limit of 2 and a line of 5 units, the line keeps 2 discounted units, and a
            // copy of 3 with an empty id follows at i + 1. The remainder is trimmed to five
            // decimals.
            if (quantity_limit >= orderNum) {
                setDiscount(orderPro, rate);
            } else {
                // 拆分
                float other_num = DecimalUtil.trim(orderNum - quantity_limit, 5);
                OrderPro other = orderPro.copy();
                orderPro.num = DecimalUtil.trim(quantity_limit);
                other.num = other_num;
                other.promotion_id = "";

                setDiscount(orderPro, rate);
                pros.add(i + 1, other);
            }
            // The limit drops by the whole line quantity, here 2 - 5 = -3, so the inserted
            // remainder is skipped on the next iteration.
            map_quantity_limit.put(proIdStyleId, quantity_limit - orderNum);
            split = true;
        }

        // split becomes true once any line gets a discount, not only after a split. No merge or
        // resort happens here.
        return split;
    }
}
