/*
 * Holds a sale in progress: product lines in prolist and settlement entries in paymethod_list.
 * Discounts are kept as entries of type "优惠" next to real payments of type "支付", and paid amounts
 * count both types. Any change to line pricing ends in recountDiscountPrice, which rebuilds the
 * discount, gift, VIP price, promotion and bonus-trade entries from the lines. So the unpaid
 * amount is the original product total minus every entry. Sums pass through DecimalUtil.trim to
 * limit float drift.
 */
package com.ke51.selservice.module.order;

import android.text.TextUtils;

import com.ke51.selservice.App;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.module.coupon.Coupon;
import com.ke51.selservice.module.promotion.PromotionManager;
import com.ke51.selservice.module.report.Reporter;
import com.ke51.selservice.utlis.Arith;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class Order {

    /**
     * Empty means not yet numbered; getNo creates one on first use.
     */
    private String no = "";
    /**
     * -1 means unassigned; both serial getters draw a number from ShopConfUtils on first use, and
     * clear resets it.
     */
    private int serial_no = -1;

    public int id;
    public ArrayList<OrderPro> prolist = new ArrayList<>();
    public ArrayList<PayMethod> paymethod_list = new ArrayList<>();
    public Member mMember; // 会员 如果为 null表示未登录 会员

    public Staff staff;

    private Staff sale_staff ;//代表销售员
    public float change_price;
    public float save_price;
    public String remark = "";
    public String create_time = "";
    public String finish_time = "";
    public String type = "客单";
    public String bill_qr_content;
    public String bill_text_content;
    public float trade_bonus;
    public Coupon coupon;

    /**
     * Sums every entry typed "优惠", e.g. a 3.0 discount plus a 0.5 抹零 gives 3.5.
     */
    public float getDiscountsPrice() {
        float sum = 0;
        for (PayMethod paymethod : this.paymethod_list) {
            if (paymethod.type.equals("优惠")) {
                sum += paymethod.price;
            }
        }
        return DecimalUtil.trim(sum);
    }

    /**
     * Counts discounts and payments alike, e.g. total 20, discount 3, cash 17 gives 20, leaving 0
     * unpaid.
     */
    public float getPaidPrice() {
        float sum = 0;
        for (PayMethod paymethod : this.paymethod_list) {
            sum += paymethod.price;
        }
        return DecimalUtil.trim(sum);
    }

    /**
     * Original total minus every entry, so it goes negative when the entries exceed the total.
     */
    public float getUnpaidPrice() {
        return DecimalUtil.trim(getTotalPrice() - getPaidPrice());
    }

    /**
     * 收款金额的和
     *
     * @return
     */
    public float getPayTypePrice() {
        float sum = 0;
        for (PayMethod paymethod : this.paymethod_list) {
            if (paymethod.type.equals("支付")) {
                sum += paymethod.price;
            }
        }
        return DecimalUtil.trim(sum);
    }

    /**
     * 获取抹零金额
     *
     * @return
     */
    public float getFractionPrice() {
        for (PayMethod paymethod : this.paymethod_list) {
            if (paymethod.name.equals("抹零")
                    && paymethod.type.equals("优惠")) {
                return DecimalUtil.trim(paymethod.price);
            }
        }
        return 0;
    }

    /**
     * 获取商品总价 原价
     *
     * @return
     */
    public float getTotalPrice() {
        return getProOriginalPrice();
    }

    public float getTotalRealPrice() {
        return DecimalUtil.trim(getProRealPrice());
    }

    public float getProRealPrice() {
        float price = 0;
        for (OrderPro pro : prolist) {
            price += pro.getRealPrice();
        }
        return DecimalUtil.trim(price);
    }

    /**
     * 获取商品总 原价
     *
     * @return
     */
    public float getProOriginalPrice() {
        float price = 0;
        for (OrderPro pro : prolist) {
            price += DecimalUtil.trim(pro.getTotalPrice());
        }
        return DecimalUtil.trim(price);
    }

    /**
     * Unlike the other overloads, this one also reports the discount to Reporter.
     */
    public void discount(float discount_f) {
        discount(discount_f, false, "整单打折");
        Reporter.get().discountForOrder(discount_f);
    }

    public void discount(float discount_f, boolean overwrite) {
        discount(discount_f, overwrite, "整单打折");
    }

    /**
     * 整单打折
     *
     * @param discount_f
     * @param overwrite:是否覆盖已有打折的商品
     */
    public void discount(float discount_f, boolean overwrite, String service_from) {
        if (discount_f > 10) {
            return;
        }
        for (OrderPro pro : prolist) {
            //默认打折的时候，不会对已经打过折了的商品进行操作
            if ((pro.discounted() || !TextUtils.isEmpty(pro.promotion_id)
                    || pro.isUnDiscount())
                    && !overwrite) {
                continue;
            }

            if (discount_f > 10) {
                discount_f = 10;
            }
            pro.setDiscountRate(discount_f, service_from);
        }
        // The line rates changed, so the derived discount entries must be rebuilt.
        recountDiscountPrice();
    }

    /**
     * 重新统计各项商品优惠 并重置结算方式中的优惠项
     */
    public void recountDiscountPrice() {

        float giftTotalPrice = 0;//赠送商品总额
        float discountTotalPrice = 0;//打折商品总优惠
        float discountVipPrice = 0;//会员价商品总差额
        float promotionPayPrice = 0;//营销价差额
        float bonusTradePrice = 0;//积分换购商品金额

        float bonusTrade = 0;//积分抵扣

        for (OrderPro pro : prolist) {
            if (pro.isGift()) {
                giftTotalPrice += pro.getGiftPrice();
            } else {
                if (pro.discounted()) {
                    discountTotalPrice += pro.getDiscountPrice();
                }

                float num = pro.num;
                if (pro.useVipPrice()) {
                    // VIP gap is the line's original total minus its VIP price.
                    float diffPrice = pro.getTotalPrice() - pro.getVipPrice();
                    discountVipPrice += DecimalUtil.trim(diffPrice);
                } else {
                    float diff = pro.promotion_plan_diff_price;
                    if (diff > 0) {
                        // The promotion gap is per unit, e.g. 1.5 × 3 units = 4.5.
                        promotionPayPrice += DecimalUtil.trim(Arith.mul(diff, num));
                    }
                }

                float trade_price = pro.trade_price;
                if (trade_price > 0 && pro.useBonus()) {
                    bonusTrade += DecimalUtil.trim(DecimalUtil.mul(pro.trade_bonus, num));
                    bonusTradePrice += DecimalUtil.trim(DecimalUtil.mul(trade_price, num));
                }
            }
        }

        boolean chargeExistDiscount = false;
        boolean chargeExistGift = false;
        boolean chargeExistVipPriceDiscount = false;
        boolean chargeExistPromotionDiff = false;
        boolean chargeExistBonusTrade = false;


        //对已经存在结算方式中的优惠值进行更新，金额为0时，删除该结算方式
        Iterator<PayMethod> iterator = paymethod_list.iterator();
        while (iterator.hasNext()) {
            PayMethod payMethod = iterator.next();
            if (payMethod.isDiscount()) {
                if (discountTotalPrice > 0) {
                    payMethod.price = discountTotalPrice;
                    chargeExistDiscount = true;
                } else {
                    iterator.remove();
                }
            } else if (payMethod.isGift()) {
                if (giftTotalPrice > 0) {
                    payMethod.price = giftTotalPrice;
                    chargeExistGift = true;
                } else {
                    iterator.remove();
                }
            } else if (payMethod.isVipPriceDiscount()) {
                if (discountVipPrice > 0) {
                    payMethod.price = DecimalUtil.trim(discountVipPrice);
                    chargeExistVipPriceDiscount = true;
                } else {
                    iterator.remove();
                }
            } else if (payMethod.isPromotionPay()) {
                if (promotionPayPrice > 0) {
                    payMethod.price = DecimalUtil.trim(promotionPayPrice);
                    chargeExistPromotionDiff = true;
                } else {
                    iterator.remove();
                }
            } else if (payMethod.isBonusTrade()) {
                if (bonusTradePrice > 0) {
                    payMethod.price = DecimalUtil.trim(bonusTradePrice);
                    payMethod.deduct_bonus = DecimalUtil.trim(bonusTrade);
                    chargeExistBonusTrade = true;
                } else {
                    iterator.remove();
                }

            }
        }

        //未存在结算方式中的，且金额不为0时，添加结算方式
        if (!chargeExistDiscount && discountTotalPrice > 0) {
            PayMethod discountPayMethod = PayMethod.newDiscountPayMethod(discountTotalPrice);
            paymethod_list.add(discountPayMethod);
        }
        if (!chargeExistGift && giftTotalPrice > 0) {
            PayMethod giftPayMethod = PayMethod.newGiftPayMethod(giftTotalPrice);
            paymethod_list.add(giftPayMethod);
        }
        if (!chargeExistVipPriceDiscount && discountVipPrice != 0) {
            PayMethod vipPayMethod = PayMethod.newVipPricePayMethod(DecimalUtil.trim(discountVipPrice));
            paymethod_list.add(vipPayMethod);
        }
        if (!chargeExistPromotionDiff && promotionPayPrice != 0) {
            PayMethod promotionDiffMethod = PayMethod.newPromotionPayMethod(DecimalUtil.trim(promotionPayPrice));
            paymethod_list.add(promotionDiffMethod);
        }
        if (!chargeExistBonusTrade && bonusTradePrice > 0) {
            PayMethod bonusTradePayMethod = PayMethod.newBonusTradePayMethod(DecimalUtil.trim(bonusTradePrice), DecimalUtil.trim(bonusTrade));
            paymethod_list.add(bonusTradePayMethod);
        }
    }

    /**
     * 抹余额
     *
     * @param fraction_price 抹零金额
     */
    public void fraction(float fraction_price) {
        fraction(fraction_price, false);
    }

    /**
     * overwrite replaces the amount, otherwise it accumulates: from 0.3, adding 0.2 gives 0.5,
     * while overwriting with 0.2 gives 0.2. A zero amount removes the entry.
     */
    public void fraction(float fraction_price, boolean overwrite) {

        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("抹零") && pay.type.equals("优惠")) {

                if (fraction_price == 0) {
                    // Removing inside the for-each is followed at once by return, so the loop
                    // never advances after the removal.
                    paymethod_list.remove(pay);
                } else {
                    if (overwrite) {
                        pay.price = DecimalUtil.trim(fraction_price);
                    } else {
                        pay.price = DecimalUtil.trim(pay.price + fraction_price);
                    }
                }
                return;
            }
        }

        if (fraction_price != 0) {
            PayMethod payMethod = PayMethod.newCleanFractionPayMethod(fraction_price);
            paymethod_list.add(payMethod);
        }
    }

    /**
     * Resets every line to rate 10, including promotion and member-discounted lines.
     */
    public void cancelDiscount() {

        for (OrderPro pro : prolist) {
            pro.setDiscountRate(10);
        }
        recountDiscountPrice();
    }

    public void cancelGift() {
        for (OrderPro pro : prolist) {
            if (pro.isGift()) {
                pro.setGift(false);
            }
        }
        recountDiscountPrice();
    }

    public void cancelBonusTrade(){

        for (OrderPro pro : prolist) {
            pro.setUseBonus(false);
        }
        recountDiscountPrice();
    }

    /**
     * With every gap at 0, the recount removes the promotion entry.
     */
    public void cancelPromotionDiffPrice() {
        Iterator<OrderPro> iterator = prolist.iterator();
        while (iterator.hasNext()) {
            OrderPro next = iterator.next();
            next.promotion_plan_diff_price = 0;
        }
        recountDiscountPrice();
    }

    /**
     * 用于前台登录 这个操作会有重新打折的情况
     *
     * @param member
     */
    public void loginMember(Member member) {
        if (member == null) { // 会员不存在 怼到上一级判断
            return;
        }

        this.mMember = member;

        float discountRate = member.getDiscount_rate();
        if (discountRate > 0 && discountRate < 10
                && ShopConfUtils.get().vip_discount()) {
            for (OrderPro orderPro : prolist) {
                if (orderPro.isGift() ||orderPro.isUnDiscount()){
                    continue;
                }
                //通过会员折扣 选过手动折扣 且新的折扣率更低才会替换，
                if (!orderPro.discounted()
                        || orderPro.discount_from.equals("会员折扣")
                        || !(orderPro.getDiscountRate() < discountRate)) {
                    orderPro.setDiscountRate(discountRate, "会员折扣");
                }
            }
        }

        // The VIP price index is set on every line, gifts included.
        if (ShopConfUtils.get().vip_price()) {
            int vip_price_index = this.mMember.getVip_price_index();
            if (vip_price_index > 0) {
                for (OrderPro orderPro : prolist) {
                    orderPro.setVipPriceIndex(vip_price_index);
                }
            }
        }

        // Only the first promotional line triggers setup; the loop then stops.
        for (OrderPro pro : prolist) {
            if (PromotionManager.get().promotional(pro)) {
                PromotionManager.get().setup(pro);
                break;
            }
        }

        recountDiscountPrice();
    }

    /**
     * Reverts member-only pricing; the entries are rebuilt only when a line or promotion changed.
     */
    public void logoutMember() {
        mMember = null;
        boolean changed = false;
        for (OrderPro orderPro : prolist) {

            if (orderPro.vip_price_index != 0) {
                orderPro.vip_price_index = 0;
                changed = true;
            }

            if (orderPro.discounted()
                    && !TextUtils.isEmpty(orderPro.discount_from)
                    && orderPro.discount_from.equals("会员折扣")) {
                orderPro.setDiscountRate(10);
                changed = true;
            }
        }

        for (OrderPro pro : prolist) {
            if (PromotionManager.get().promotional(pro)) {
                PromotionManager.get().setup(pro);
                changed = true;
                break;
            }
        }

        if (changed) {
            recountDiscountPrice();
        }

    }

    /**
     * 设置销售员
     *
     * @param mStaff
     */
    public void setSale_staff(Staff mStaff) {
        this.sale_staff = mStaff;
    }

    public Staff getSale_staff() {
        return this.sale_staff;
    }

    /**
     * 会员是否已经登录
     *
     * @return
     */
    public boolean isLogined() {
        return mMember != null;
    }

    /**
     * Matches by name only, whatever the type.
     */
    public boolean containPay(String payName) {
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals(payName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with that name.
     */
    public boolean removePay(String payName) {
        Iterator<PayMethod> iterator = paymethod_list.iterator();
        while (iterator.hasNext()) {
            PayMethod next = iterator.next();
            if (next.name.equals(payName)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * An empty order is never paid up; otherwise the trimmed sums must be exactly equal.
     */
    public boolean isPayup() {
        return prolist.size() != 0
                && paymethod_list.size() != 0
                && getPaidPrice() == getTotalPrice();
    }

    public void addPay(ArrayList<PayMethod> pays) {
        for (PayMethod pay : pays) {
            addPay(pay);
        }
    }

    public void addPay(PayMethod... pays) {
        for (PayMethod pay : pays) {
            addPay(pay);
        }
    }

    /**
     * Overlapping entries are always appended; others merge into the first entry with the same
     * name and type, e.g. cash 10 then cash 5 gives one cash entry of 15, left untrimmed.
     */
    public void addPay(PayMethod newPay) {
        if (newPay.overlap()) {
            paymethod_list.add(newPay);
        } else {
            for (PayMethod pay : paymethod_list) {
                if (pay.name.equals(newPay.name)
                        && pay.type.equals(newPay.type)) {
                    pay.price += newPay.price;
                    return;
                }
            }
            paymethod_list.add(newPay);
        }
    }

    /**
     * The new lists hold the same OrderPro and PayMethod objects, while the member is copied via
     * copy(). id, coupon and trade_bonus are not carried over.
     */
    public Order copy() {
        Order order = new Order();
        order.no = no;
        order.serial_no = serial_no;
        order.prolist.addAll(prolist);
        order.change_price = change_price;
        order.save_price = save_price;
        order.paymethod_list.addAll(paymethod_list);
        order.setSale_staff(getSale_staff());
        order.remark = remark;
        if (mMember != null) {
            order.mMember = mMember.copy();
        }
        order.create_time = create_time;
        order.finish_time = finish_time;

        order.staff = staff;
        order.type = type;
        order.bill_qr_content = bill_qr_content;
        order.bill_text_content = bill_text_content;
        return order;
    }

    /**
     * Copies only the number, lines, entries, amounts and remark.
     */
    public Order copyForAUD() {
        Order order = new Order();
        order.no = no;
        order.serial_no = serial_no;
        order.prolist.addAll(prolist);
        order.change_price = change_price;
        order.save_price = save_price;
        order.paymethod_list.addAll(paymethod_list);
        order.remark = remark;
        return order;
    }

    public float getProCount() {
        float count = 0;
        for (OrderPro pro : prolist) {
            count += pro.num;
        }
        return DecimalUtil.trim(count);
    }

    public String getNo() {
        if (TextUtils.isEmpty(no)) {
            no = App.createOrderNo();
        }
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * Prefixes the number with the brand title stored under SP_BRAND_TITLE; it shares lazy
     * assignment with getSerialNoInt, so both return the same number.
     */
    public String getSerialNoStr() {
        if (serial_no == -1) {//没设置过序号的情况，新单会
            serial_no = ShopConfUtils.get().createSerialNo();
        }
        return (String) SPUtils.get("SP_BRAND_TITLE", "") + serial_no;
    }

    public int getSerialNoInt() {
        if (serial_no == -1) {//没设置过序号的情况，新单会
            serial_no = ShopConfUtils.get().createSerialNo();
        }
        return serial_no;
    }

    public void setSerialNo(int serialNo) {
        this.serial_no = serialNo;
    }

    /**
     * id, staff, type and trade_bonus are not reset here.
     */
    public void clear() {
        prolist.clear();
        paymethod_list.clear();
        mMember = null;
        setSale_staff(null);
        no = "";
        change_price = 0;
        save_price = 0;
        remark = "";
        serial_no = -1;
        finish_time = "";
        create_time = "";
        bill_qr_content = "";
        bill_text_content = "";
        coupon = null;
    }

    /**
     * Points deducted by the bonus-trade entry, or 0 when there is none.
     */
    public float getBonusTrade() {
        PayMethod payMethod = getBonusTradePay();
        if (payMethod != null) {
            return payMethod.deduct_bonus;
        }
        return 0;
    }

    public PayMethod getBonusTradePay() {
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("积分换购")
                    && pay.type.equals("优惠")) {
                return pay;
            }
        }
        return null;
    }

    /**
     * Only shopping-card payments that carry a card number.
     */
    public ArrayList<PayMethod> getShoppingCardPayList() {
        ArrayList<PayMethod> payMethods = new ArrayList<>();
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("购物卡") && pay.type.equals("支付")
                    && !TextUtils.isEmpty(pay.card_no)) {
                payMethods.add(pay);
            }
        }
        return payMethods;
    }

    public void cancelVipPrice() {
        for (OrderPro pro : prolist) {
            pro.vip_price_index = 0;
        }
        recountDiscountPrice();
    }

    /**
     * Any coupon entry counts, while getCouponPayMethod below returns only one of type "优惠".
     */
    public boolean containCoupon() {
        for (PayMethod p : paymethod_list) {
            if (p.is_coupon) {
                return true;
            }
        }
        return false;
    }

    public PayMethod getCouponPayMethod() {
        for (PayMethod p : paymethod_list) {
            if (p.is_coupon && p.type.equals("优惠")) {
                return p;
            }
        }
        return null;
    }
}
