/*
 * Applies a buy-two, one-discounted promotion to the current order's lines. setup adds up eligible
 * whole units per proid plus style_id key and halves them into two budgets: units to discount and
 * full-price units to tag. It then walks the line list twice. The backward pass discounts lines
 * and splits them where needed, and the forward pass tags full-price lines with the promotion id.
 * If any line changed, it asks OrderManager to merge and resort. cancelPromotion undoes the
 * discount and clears the id on each line tagged with this promotion.
 */
package com.ke51.selservice.module.promotion;

import android.text.TextUtils;

import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.promotion.handler.PromotionHandler;
import com.ke51.selservice.module.promotion.model.PromotionCondition;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecondDiscountPromotionHandler extends PromotionHandler {

    public SecondDiscountPromotionHandler(PromotionBean promotion) {
        super(promotion);
    }

    @Override
    public boolean cancelPromotion() {
        // Returns true when at least one order line carried this promotion's id. Each such line
        // loses its discount and its id, so a later setup can consider it again.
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

    private boolean isOnSale(final OrderPro orderPro) {
        // A line qualifies in one of three ways: the type is all, its proid plus style_id is in
        // the condition product map, or its category or supplier id is in the condition map. Any
        // other type looks up an empty key, and a null condition map yields false.
        String type = getConditionType();
        if (type.equals("all")) {
            return true;
        }
        if (type.equals("product")) {
            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            return getConditionProMap().containsKey(proIdStyleId);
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
        ArrayList<OrderPro> pros = OrderManager.get().getPros();
        // 找到符合条件的商品
        HashMap<String, PromotionPro> conditionProMap = getConditionProMap();
        // Rates use a ten-point scale, so a discount_rate of 0.8 becomes 8.
        float rate = mPromotion.discount_rate * 10;
        HashMap<String, Integer> map_rate_pro = new HashMap<>();
        for (OrderPro orderPro : pros) {
            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            if (!isOnSale(orderPro)) continue;
            // 已经设置了促销的不处理
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            // 赠送的商品不参与打折
            if (orderPro.isGift()) continue;
            if (orderPro.discounted()) continue;
            if (orderPro.isMarkdownOfPromotion()) continue;
            if (orderPro.isUnDiscount()) continue;

            // Quantities are truncated to whole units before pooling, so a line of 2.5 counts as
            // 2. Lines with the same product and style add into one key.
            int num = (int) orderPro.num;
            if (map_rate_pro.containsKey(proIdStyleId)) {
                num += map_rate_pro.get(proIdStyleId);
            }
            map_rate_pro.put(proIdStyleId, num);
        }

        // 把符合 n 个不打折 m 个打折条件的商品放 map_dis_pro 中
        HashMap<String, Integer> map_dis_pro = new HashMap<>();
        Iterator<Map.Entry<String, Integer>> iterator = map_rate_pro.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            // Fewer than two units cannot form a pair, so the key drops out of both maps.
            if (entry.getValue() < 2) {
                iterator.remove();
                continue;
            }
            // Integer division rounds down. With 5 units, 2 are discounted and 2 are tagged at
            // full price, and the fifth unit gets neither.
            int num = entry.getValue() / 2;  // "第二件打折" 将 n 更改为 n/2
            entry.setValue(num);  // map_rate_pro 是 "第二件打折", 所以肯定是 n/2
            // map_dis_pro starts with the same count and becomes the budget of full-price units
            // for the last pass.
            map_dis_pro.put(entry.getKey(), num);
        }
        boolean ret = false;
        boolean split = false;
        // 更改正常商品的折扣率
        for (int i = pros.size() - 1; i >= 0; i--) {
            // Walking backward means a split copy inserted at i + 1 lands among lines already
            // visited, so it is never handled twice. The discount therefore goes to the later
            // lines of the order first.
            OrderPro orderPro = pros.get(i);
            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            // The counting pass's eligibility checks are repeated so that only lines of the kind
            // that were counted get discounted.
            if (!map_rate_pro.containsKey(proIdStyleId)) continue;
            // 已经设置了促销的不处理
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            // 赠送的商品不参与打折
            if (orderPro.isGift()) continue;
            if (orderPro.discounted()) continue;
            if (orderPro.isMarkdownOfPromotion()) continue;
            if (orderPro.isUnDiscount()) continue;

            // can_num is the number of discounted units still owed for this key.
            int can_num = map_rate_pro.get(proIdStyleId);
            float num = orderPro.num;

            // 有商品特殊折扣
            float proRate = rate;
            if (conditionProMap.containsKey(proIdStyleId)) {
                final PromotionPro promotionPro = conditionProMap.get(proIdStyleId);
                if (!TextUtils.isEmpty(promotionPro.discount)) {
                    // A per-product discount replaces the promotion rate for this line only.
                    proRate = DecimalUtil.trim(promotionPro.discount, 4) * 10;
                }
            }
            // A line no larger than the remaining budget is discounted whole. A larger line keeps
            // num minus can_num units at full price, and a discounted copy holding can_num units
            // goes right after it. Example: one line of 3 units gives a budget of 1, so the line
            // becomes 2 units followed by a discounted copy of 1.
            if (can_num >= num) {
                setDiscount(orderPro, proRate, "第二件打折");
                ret = true;
                split = true;
            } else if (can_num > 0) {
                orderPro.num = num - can_num;
                orderPro.promotion_id = "";

                OrderPro copy = orderPro.copy();
                copy.num = can_num;
                setDiscount(copy, proRate, "第二件打折");
                pros.add(i + 1, copy);
                ret = true;
                split = true;
            }

            // The remaining budget is can_num minus this line's units, truncated. At zero or below
            // the key is removed, so earlier lines of the same product are not discounted.
            int n = (int) (can_num - num);
            if (n <= 0) {
                map_rate_pro.remove(proIdStyleId);
            } else {
                map_rate_pro.put(proIdStyleId, n);
            }
        }
        // 为不打折的另一半商品标记促销 id
        for (int i = 0; i < pros.size(); i++) {
            // The forward pass spends map_dis_pro, tagging full-price units with the promotion id
            // so that cancelPromotion can find them. Lines already discounted are passed over by
            // the discounted check.
            OrderPro orderPro = pros.get(i);
            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            if (!map_dis_pro.containsKey(proIdStyleId)) continue;
            // 已经设置了促销的不处理
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            // 赠送的商品不参与打折
            if (orderPro.isGift()) continue;
            if (orderPro.discounted()) continue;
            if (orderPro.isUnDiscount()) continue;

            int can_num = map_dis_pro.get(proIdStyleId);
            if (can_num <= 0) continue;
            int num = (int) orderPro.num;
            int a = can_num - num;
            // The id is set before copying, so the copy inherits it. When the line exceeds the
            // budget, the copy holding can_num units goes in front at index i, and the original
            // keeps the rest with an empty id. In the example, the remaining line of 2 with a
            // budget of 1 becomes a tagged line of 1 and an untagged line of 1.
            orderPro.promotion_id = mPromotion.id;
            if (can_num >= num) {
                ret = true;
            } else if (num > can_num) {
                OrderPro copy = orderPro.copy();
                copy.num = can_num;
                orderPro.num = num - can_num;
                orderPro.promotion_id = "";
                pros.add(i, copy);
                split = true;
            }
            // After a split a is negative, which removes the key, so the untagged remainder now at
            // i + 1 is skipped on the next iteration.
            if (a <= 0) {
                map_dis_pro.remove(proIdStyleId);
            } else {
                map_dis_pro.put(proIdStyleId, a);
            }
        }
        // Merging and resorting waits until both passes are done, because they index into pros
        // while inserting copies.
        if (split) OrderManager.get().mergeAndResortPros();
        return ret;
    }
}
