/*
 * Holds one shared in-memory order and applies cart edits to its product list: adding single
 * products or batches, merging equal lines, reordering, changing quantities and deleting. Edits
 * follow one path: change the list held by the Order, ask PromotionManager to re-check promotions
 * for the touched line, call recountDiscountPrice when that line carries a discount or the
 * promotion result changed, then notify OsdManager. Merging uses OrderPro.equals(OrderPro), but
 * contains, indexOf and removeAll use object identity because that overload does not replace
 * equals(Object).
 */
package com.ke51.selservice.module.order;

import android.text.TextUtils;

import com.ke51.selservice.hardware.osd.OsdManager;
import com.ke51.selservice.module.promotion.PromotionManager;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 订单管理类，负责对订单商品进行增加，修改，删除
 */
public class OrderManager {

    /**
     * Created eagerly, so every caller of get() edits the same Order built in the private
     * constructor.
     */
    private static final OrderManager ourInstance = new OrderManager();
    /**
     * Set once in the constructor and not reassigned in this class, so lists taken from getPros
     * stay live after clear().
     */
    private Order mOrder;

    public static OrderManager get() {
        return ourInstance;
    }

    private OrderManager() {
        mOrder = new Order();
    }
    
    /**
     * Returns the order's own list rather than a copy, so changes made by callers go straight into
     * the order.
     */
    public ArrayList<OrderPro> getPros(){
        return this.mOrder.prolist;
    }

    /**
     * 增加商品信息
     * @param orderPro 商品信息
     * @param split 是否拆单
     */
    public void addPro(final OrderPro orderPro, boolean split) {
        addPro(orderPro, split, 0);
    }
    
    /**
     * insert_index is used only when it is positive and the shop is not fresh-food or supermarket;
     * 0 appends. ArrayList.add throws if it exceeds the list size.
     */
    public void addPro(final OrderPro orderPro, boolean split, int insert_index) {
        //会员价或者打折逻辑
        if (mOrder.isLogined()) {
            // setVipPriceIndex keeps the index only when the product has member prices, so
            // products without them stay at retail.
            if(ShopConfUtils.get().vip_price()) {
                //如果启用了会员价
                //设置会员价
                orderPro.setVipPriceIndex(this.mOrder.mMember.getVip_price_index());
            }
            final boolean vip_discount = ShopConfUtils.get().vip_discount();
            // Member discount applies only when the line is not already discounted below 10 and
            // the product is not excluded from member discount.
            if (vip_discount && !orderPro.discounted() && !orderPro.isUnDiscount()) {
                //使用会员折扣到单品上（条件：商品没有单独打过折,该商品没有设置为不参与会员折扣）
                orderPro.setDiscountRate(this.mOrder.mMember.getDiscount_rate(), OrderPro.DISCOUNT_FROM_MEMBER);
            }
        }
        // Read after member pricing, so a member discount applied just above counts as a change.
        boolean changed = orderPro.hasDiscounts();
        // 生鲜和商超的新商品放在第一位
        final String shop_industry = ShopConfUtils.get().getIndustry();
        boolean is_unique_industry = shop_industry.equals("生鲜") || shop_industry.equals("商超");

        ArrayList<OrderPro> prolist = this.getPros();

        // Split and loose lines are never merged with existing lines, so they skip the equality
        // search and the merge pass.
        if (split || orderPro.is_loose) {
            // 拆单或散装商品：直接插入，不做合并和重排
            if(is_unique_industry) {
                prolist.add(0, orderPro);
            } else {
                if(insert_index > 0) {
                    prolist.add(insert_index, orderPro);
                } else {
                    prolist.add(orderPro);
                }
            }
            boolean promotion_changed = PromotionManager.get().setup(orderPro);
            if (changed || promotion_changed) {
                mOrder.recountDiscountPrice();
            }
            this.onProEdited();
            return;
        }

        // On a match the existing line absorbs the quantity and the passed object is not inserted.
        for (OrderPro pro : prolist) {
            if (pro.equals(orderPro)) {
                pro.addNum(orderPro.num);
                // Only supermarket shops move the merged line to the front. Example: [A, B, C]
                // plus C gives [C, B, A], because swap exchanges places instead of shifting.
                if (shop_industry.equals("商超")) {
                    int old_index = prolist.indexOf(pro);
                    if (old_index != 0) {
                        Collections.swap(prolist, 0, old_index);
                    }
                }
                this.mergeAndResortPros();
                boolean promotion_changed = PromotionManager.get().setup(orderPro);
                if (changed || promotion_changed) {
                    //如果新添加的商品有优惠，或者促销发生了变化，才需要重新算一遍优惠金额
                    mOrder.recountDiscountPrice();
                }
                this.onProEdited();
                return;
            }
        }
        // No equal line was found, so the product becomes a new line and the merge pass then
        // tidies the list.
        if (is_unique_industry) {
            prolist.add(0, orderPro);
        } else {
            if(insert_index > 0) {
                prolist.add(insert_index, orderPro);
            } else {
                prolist.add(orderPro);
            }
        }
        boolean promotion_changed = PromotionManager.get().setup(orderPro);
        if (changed || promotion_changed) {
            mOrder.recountDiscountPrice();
        }

        this.mergeAndResortPros();
        this.onProEdited();
    }

    /**
     * The discount flag is taken from the incoming items before any of them merge into existing
     * lines.
     */
    public void addPro(List<OrderPro> prolist, boolean split) {
        boolean discount = false;
        for(OrderPro orderPro: prolist) {
            if(orderPro.hasDiscounts()){
                discount = true;
                break;
            }
        }
        ArrayList<OrderPro> curlist = this.getPros();
        // In split mode items are appended as they are, with no member price and no promotion
        // setup.
        if(split) {
            curlist.addAll(prolist);
            if(discount) {
                mOrder.recountDiscountPrice();
            }
            this.onProEdited();
            return;
        }
        // Matched items are removed from the argument list itself, so callers must pass a mutable
        // list they do not need unchanged.
        Iterator<OrderPro> iterator = prolist.iterator();
        while (iterator.hasNext()) {
            OrderPro orderPro = iterator.next();
            for (OrderPro pro : curlist) {
                if (pro.equals(orderPro)) {
                    pro.addNum(orderPro.num);
                    //已经合并到订单中的商品，不再重复添加
                    iterator.remove();
                    break;
                }
            }
        }
        if (!prolist.isEmpty()) {

            // Only items that did not merge get the member price index; no member discount rate is
            // applied in the batch path.
            if (this.mOrder.isLogined()) {
                //如果会员已经登录，则设置会员价
                for (OrderPro orderPro : prolist) {
                    orderPro.setVipPriceIndex(this.mOrder.mMember.getVip_price_index());
                }
            }
            curlist.addAll(prolist);
        }
        if(discount) {
            mOrder.recountDiscountPrice();
        }
        this.mergeAndResortPros();
        this.onProEdited();
    }

    /**
     * Both overloads are synchronized on the manager, so concurrent merge passes do not
     * interleave.
     */
    public synchronized void mergeAndResortPros() {
        mergeAndResortPros(true, true);
    }

    /**
     * 对商品集合进行重新排列
     * 元素合并和排序
     */
    public synchronized void mergeAndResortPros(boolean merge, boolean resort) {
        // The split setting turns off merging whatever the caller asked, but resorting can still
        // run.
        if(ShopConfUtils.get().isSplitPro()) {
            merge = false;
        }
        if (!merge && !resort) {
            return;
        }
        List<OrderPro> needRemove = new ArrayList<>();
        boolean hasPro = false;
        List<OrderPro> prolist = this.getPros();
        // Stops one short of the end: merging compares each line with later lines only, and
        // grouping needs a promoted line with something after it. Example with merge: [A(2), B,
        // A(1)] becomes [A(3), B].
        for (int i = 0; i < prolist.size() - 1; i++) {
            OrderPro orderPro = prolist.get(i);
            if(!TextUtils.isEmpty(orderPro.promotion_id)) {
                hasPro = true;
                if(!merge) {
                    break;
                }
            }
            if (merge) {
                for (int j = i + 1; j < prolist.size(); j++) {
                    OrderPro nextOrderPro = prolist.get(j);
                    // Loose lines never absorb later equal lines, so each weighed portion stays
                    // separate.
                    if (orderPro.equals(nextOrderPro) && !orderPro.is_loose) {
                        orderPro.addNum(nextOrderPro.num);
                        //同一商品散在非相邻位置则在此处做商品合并
                        needRemove.add(nextOrderPro);
                    }
                }
            }
        }
        if (needRemove.size() > 0) {
            prolist.removeAll(needRemove);
        }
        // Each line with a later line of the same promotion_id pulls it to i+1; the insert index
        // does not advance, so pulled lines end reversed. Example: [P1a, X, P1b, P1c] becomes
        // [P1a, P1c, P1b, X].
        if (resort) {
            if(hasPro) {
                //商品有执行促销，重新排序
                for (int i = 0; i < prolist.size(); i++) {
                    String promotion_id = prolist.get(i).promotion_id;
                    if (TextUtils.isEmpty(promotion_id)) {
                        continue;
                    }
                    int last_sort_index = i + 1;
                    for (int j = last_sort_index; j < prolist.size(); j++) {
                        OrderPro sameProPro = prolist.get(j);
                        String compare_promotion_id = sameProPro.promotion_id;
                        if (!TextUtils.isEmpty(compare_promotion_id)
                                && compare_promotion_id.equals(promotion_id)) {
                            //相同的promotion_id相邻在一起
                            prolist.remove(sameProPro);
                            prolist.add(last_sort_index, sameProPro);
                        }
                    }
                }
            }
        }
    }

    /**
     * These overloads take the split flag from shop configuration.
     */
    public void addPro(final OrderPro orderPro) {
        addPro(orderPro, ShopConfUtils.get().isSplitPro(), 0);
    }

    public void addPro(final OrderPro orderPro, int insert_index) {
        addPro(orderPro, ShopConfUtils.get().isSplitPro(), insert_index);
    }
    
    public void addPro(List<OrderPro> prolist) {
        addPro(prolist, ShopConfUtils.get().isSplitPro());
    }

    /**
     * A line is removed only when it equals the argument and has the same quantity, so partial
     * decreases go through minusNum. OsdManager is notified directly, without save2db.
     */
    public void delPro(OrderPro orderPro) {
        ArrayList<OrderPro> prolist = this.getPros();
        for (OrderPro pro : prolist) {
            if (pro.equals(orderPro) && orderPro.num == pro.num) {
                prolist.remove(pro);
                // Removing the last line clears the whole order through Order.clear.
                if (prolist.size() == 0) {
                    //要是所有都删完了就等于订单为空
                    this.clear();
                }
                //如果这个商品有优惠或促销发生变化则重新计算一下优惠金额
                boolean reCountRequired = false;
                if (PromotionManager.get().promotional(pro)) {
                    //被删除的商品参与了促销，重新检测促销
                    reCountRequired = PromotionManager.get().setup(pro);
                }

                // The removed line's own discount state decides whether the order's discount total
                // is recounted.
                if (reCountRequired || pro.hasDiscounts()) {
                    mOrder.recountDiscountPrice();
                }
                OsdManager.get().onProEdited(mOrder);
                break;
            }
        }
    }

    public void clear() {
        this.mOrder.clear();
    }

    public boolean isEmpty() {
        return this.getPros().isEmpty();
    }

    /**
     * 获取当前订单的优惠金额
     *
     * @return
     */
    public float getDiscountsPrice() {
        return this.mOrder.getDiscountsPrice();
    }

    public float getUnpaidPrice() {
        return this.mOrder.getUnpaidPrice();
    }

    /**
     * 当前正在点单的订单
     *
     * @return
     */
    public Order getOrder() {
        return mOrder;
    }

    public void init() {
    }

    public boolean contains(OrderPro orderPro) {
        return mOrder.prolist.contains(orderPro);
    }

    /**
     * 给指定商品增加数量
     * @param orderPro
     * @param addnum
     */
    public void addNum(OrderPro orderPro, float addnum){
        // Identity check: an equal copy that is not the stored object is ignored.
        if (!this.contains(orderPro)) {
            return;
        }
        orderPro.num += addnum;
        if(PromotionManager.get().setup(orderPro)|| orderPro.hasDiscounts()) {
            mOrder.recountDiscountPrice();
        }
        this.onProEdited();
    }

    /**
     * 给指定商品增加1个数量
     * @param orderPro
     */
    public void addNum(OrderPro orderPro){
        this.addNum(orderPro, 1);
    }
    
    public void minusNum(OrderPro orderPro) {
        this.minusNum(orderPro, 1);
    }

    /**
     *
     * @param orderPro
     * @param minus_num 减去商品的数量
     */
    public void minusNum(OrderPro orderPro, float minus_num) {
        if (!this.contains(orderPro)) {
            return;
        }
        // Example: 1.5 minus 1 keeps 0.5; 1 minus 1 reaches 0 and deletes the line. num is not yet
        // changed on that path, so delPro's quantity match finds this line.
        float new_num = orderPro.num - minus_num;
        if (new_num <= 0) {
            this.delPro(orderPro);
        } else {
            orderPro.num = new_num;
            boolean promotional = false;
            if(PromotionManager.get().promotional(orderPro)) {
                promotional = PromotionManager.get().setup(orderPro);
            }
            if (promotional || orderPro.hasDiscounts()) {
                mOrder.recountDiscountPrice();
            }
        }
        this.onProEdited();
    }
    
    /**
     * Used by the add and quantity edits to refresh the customer display and then save.
     */
    private void onProEdited(){
        OsdManager.get().onProEdited(mOrder);
        this.save2db();
    }
    
    public void save2db(){
    }
    
    /**
     * True when any payment is a bonus deduction or a shopping card with a pay number; an empty
     * payment list gives false.
     */
    public boolean hasOnlinePay(){
        for(PayMethod payMethod: mOrder.paymethod_list){
            if(payMethod.isBonusDeduct()){
                return true;
            }
            if(payMethod.isShoppingCard() && !TextUtils.isEmpty(payMethod.pay_no)){
                return true;
            }
        }
        return false;
    }
}
