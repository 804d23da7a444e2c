/*
 * Runs a buy-these-get-those promotion. When the order holds every required condition product in
 * sufficient quantity, setup works out how many full sets are present. It tags that many condition
 * units with the promotion id, splitting lines where needed, and adds gift lines built from the
 * promotion's result products. cancelPromotion removes those gift lines and clears the tag from
 * condition lines. Gift prototypes are looked up from the product pool once and cached.
 */
package com.ke51.selservice.module.promotion.handler;

import android.text.TextUtils;

import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftPromotionHandler extends PromotionHandler {

    /**
     * Lazily built cache of gift prototypes keyed by proid plus style_id; getGiftProMap fills it.
     */
    private HashMap<String, OrderPro> map_gift_pro;

    public GiftPromotionHandler(PromotionBean promotion) {
        super(promotion);
    }

    @Override
    public boolean cancelPromotion() {
        // Gift lines are deleted through the iterator, which allows removal during the loop.
        // Tagged condition lines get cancelGift and an empty id, and lines are merged only if
        // something changed.
        ArrayList<OrderPro> pros = OrderManager.get().getPros();
        Iterator<OrderPro> iter = pros.iterator();
        boolean ret = false;
        while (iter.hasNext()) {
            OrderPro orderPro = iter.next();
            if (!TextUtils.isEmpty(orderPro.promotion_id) && orderPro.promotion_id.equals(mPromotion.id)) {
                ret = true;
                if (orderPro.isGift()) {
                    iter.remove();
                } else {
                    orderPro.cancelGift();
                    orderPro.promotion_id = "";
                }
            }
        }
        if (ret) OrderManager.get().mergeAndResortPros();
        return ret;
    }

    @Override
    public boolean setup() {
        if (mPromotion == null) return false;
        HashMap<String, OrderPro> map_gift_pro = getGiftProMap();
        if (!hasConditionPro() || map_gift_pro.isEmpty()) return false;
        ArrayList<OrderPro> pros = OrderManager.get().getPros();
        HashMap<String, PromotionPro> conditionProMap = getConditionProMap();
        // Sums the quantity of each condition product over lines that have no promotion, discount,
        // markdown or gift status.
        HashMap<String, Float> map_con_num = new HashMap<>();
        for (OrderPro orderPro : pros) {
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            if (orderPro.discounted()) continue;
            if (orderPro.isMarkdownOfPromotion()) continue;
            if (orderPro.isGift()) continue;

            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            if (!conditionProMap.containsKey(proIdStyleId)) continue;

            if (!map_con_num.containsKey(proIdStyleId)) {
                map_con_num.put(proIdStyleId, 0f);
            }
            map_con_num.put(proIdStyleId, map_con_num.get(proIdStyleId) + orderPro.num);
        }
        if (map_con_num.isEmpty()) return false;
        // Every condition product must be in the order, and one missing product stops the
        // promotion.
        if (conditionProMap.size() != map_con_num.size()) return false;
        // 计算当前可赠送商品的个数
        int presentNum = 0;
        // presentNum becomes the smallest number of whole sets across all condition products.
        // Example: A needs 2 and has 5, giving 2 sets. B needs 1 and has 3, giving 3 sets. The
        // result is 2.
        for (Map.Entry<String, PromotionPro> entry : conditionProMap.entrySet()) {
            final String proIdStyleId = entry.getKey();
            // 满足条件的商品要都存在
            if (!map_con_num.containsKey(proIdStyleId)) return false;
            float num = map_con_num.get(proIdStyleId);
            int pre = (int) (num / DecimalUtil.trim(entry.getValue().num));
            if (presentNum == 0) {
                presentNum = pre;
            }
            if (pre < presentNum) {
                presentNum = pre;
            }
            // A zero set count for any product ends setup with no change.
            if (presentNum <= 0) return false;
        }
        // 参与搭赠的条件商品数量
        HashMap<String, Float> map_stock_gift_pro = new HashMap<>();
        for (Map.Entry<String, PromotionPro> entry : conditionProMap.entrySet()) {
            // Units to tag per product equal the required count times the set count, which gives A
            // 4 and B 2 in the example.
            map_stock_gift_pro.put(entry.getKey(), DecimalUtil.trim(entry.getValue().num * presentNum));
        }
        float series = 0;
        final String industry = ShopConfUtils.get().getIndustry();
        int insertPosition = -1;
        // For the two listed industries, gifts go before the first tagged line. Otherwise
        // insertPosition ends up after the last tagged line.
        if (industry.equals("商超") || industry.equals("生鲜")) {
            series = 1;
        }
        // 对商品进行插入+拆分
        boolean ret = false;
        boolean split = false;
        for (int i = 0; i < pros.size(); i++) {
            OrderPro orderPro = pros.get(i);
            final String proIdStyleId = orderPro.proid + orderPro.style_id;
            if (!map_stock_gift_pro.containsKey(proIdStyleId)) continue;
            if (!TextUtils.isEmpty(orderPro.promotion_id)) continue;
            if (orderPro.discounted()) continue;
            if (orderPro.isMarkdownOfPromotion()) continue;
            if (orderPro.isGift()) continue;

            float num = map_stock_gift_pro.get(proIdStyleId);
            if (num <= 0) continue;
            // 大于等于则仅设置促销id, 小于则拆分
            float orderNum = orderPro.num;
            // The id is set before copying, so the split-off part out keeps it and sits after the
            // original, which keeps the untagged rest. If A needs 4 and a line has 5, the line
            // becomes 1 untagged unit followed by 4 tagged units.
            orderPro.promotion_id = mPromotion.id;
            if (series != 0) {
                if (insertPosition < 0)
                    insertPosition = i;
            } else {
                insertPosition = i + 1;
            }
            if (num >= orderNum) {
                ret = true;
                split = true;
            } else if (orderNum > num) {
                // 拆分即可
                OrderPro out = orderPro.copy();
                out.num = num;
                orderPro.num = orderNum - num;
                orderPro.promotion_id = "";
                pros.add(i + 1, out);
                ret = true;
                split = true;
            }
            // After a split num turns negative and the key is removed, so the tagged copy visited
            // next is skipped.
            num = num - orderNum;
            if (num <= 0) {
                map_stock_gift_pro.remove(proIdStyleId);
            } else {
                map_stock_gift_pro.put(proIdStyleId, num);
            }
        }
        // 这里只增加赠送的商品
        ArrayList<OrderPro> gift_list = new ArrayList<>();
        final boolean is_split_pro = ShopConfUtils.get().isSplitPro();
        for (Map.Entry<String, OrderPro> entry : map_gift_pro.entrySet()) {
            OrderPro gift = entry.getValue().copy();
            gift.setGift(true, "促销搭赠");
            gift.promotion_id = mPromotion.id;
            // When the shop splits products, each set gets its own gift line at the prototype
            // quantity. Otherwise one line carries that quantity times presentNum, so 1 times 2
            // gives 2.
            if (is_split_pro && presentNum > 1) {
                for (int j = 0; j < presentNum; j++) {
                    gift_list.add(gift.copy());
                }
            } else {
                gift.num = DecimalUtil.trim(gift.num * presentNum);
                gift_list.add(gift);
            }
        }
        // If no line was tagged, insertPosition is still -1 and the gifts go to the start of the
        // list. After any tag, the merge and resort that follows decides the final order.
        pros.addAll(Math.max(insertPosition, 0), gift_list);
        if (split) OrderManager.get().mergeAndResortPros();
        return ret;
    }

    public HashMap<String, OrderPro> getGiftProMap() {
        // Built on the first call only. Result entries whose bar code is not in the product pool,
        // or whose quantity is not positive, are left out, and entries with the same key overwrite
        // each other. A null result list leaves an empty map cached.
        if (map_gift_pro == null) {
            map_gift_pro = new HashMap<>();
            ProPoolSuper pps = ProPoolSuper.get();
            ArrayList<PromotionPro> results = getProResult();
            if (results == null) return map_gift_pro;
            for (PromotionPro promotionPro : results) {
                if (!pps.contains(promotionPro.bar_code)) continue;
                OrderPro item = new OrderPro(pps.getProduct(promotionPro.bar_code));
                item.num = DecimalUtil.trim(promotionPro.num);
                if (item.num > 0) map_gift_pro.put(item.proid + item.style_id, item);
            }
        }
        return map_gift_pro;
    }
}
