/*
 * Models one payment or discount entry of an order as a serializable bean with public fields.
 * Entries made with the no-argument constructor default to the payment type "支付", while every
 * static factory builds a "优惠" discount entry through the private constructor. The is… predicates
 * read the name and type to tell entry kinds apart, and overlap() decides whether an entry stays
 * separate or merges with others.
 */
package com.ke51.selservice.module.order;

import android.text.TextUtils;

import com.ke51.selservice.App;
import com.ke51.selservice.utlis.DecimalUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayMethod implements Serializable{
    public String name;
    /**
     * Any entry whose type is not replaced by a factory counts as a payment, so is() and the
     * discount predicates return false for it.
     */
    public String type = "支付";

    public String auth_code = "";

    /**
     * Each instance is stamped with local time when it is constructed, with its own formatter.
     */
    public String create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    public String sn;

    //手续费
    public float fee;
    //手续费返还
    public float fee_back_price;
    //支付金额
    public float price;
    //第三方交易号
    public String pay_no;
    //会员号、购物卡号或券码
    public String card_no = "";
    public String openid;
    //券已在服务端核销
    public boolean paid;
    public boolean is_coupon;
    //积分换购抵扣的积分
    public float deduct_bonus;

    public static final String NAME_DISCOUNT = "打折";
    public static final String NAME_GIFT = "赠送";
    public static final String NAME_VIP_PRICE = "会员价";
    public static final String NAME_PROMOTION = "营销价";
    public static final String NAME_BONUS_TRADE = "积分换购";
    public static final String NAME_BONUS_DEDUCT = "积分抵扣";
    public static final String NAME_CLEAN_FRACTION = "抹零";

    public PayMethod() {
    }

    private PayMethod(String name, String type, float price) {
        this.name = name;
        this.type = type;
        this.price = price;
    }

    private boolean is(String name) {
        // Both the name and the "优惠" type must match, so a payment named like a discount is not a
        // discount. The argument is one of the non-null constants, so a null this.name yields
        // false.
        return name.equals(this.name) && "优惠".equals(type);
    }

    public boolean isFacePay() {
        // Guards against a null name, which the no-argument constructor leaves unset.
        return name != null && name.contains("刷脸");
    }

    public boolean isShoppingCard() {
        return "购物卡".equals(name);
    }

    public boolean isBonusDeduct() {
        return is(NAME_BONUS_DEDUCT);
    }

    public boolean isDiscount() {
        return is(NAME_DISCOUNT);
    }

    public boolean isGift() {
        return is(NAME_GIFT);
    }

    public boolean isVipPriceDiscount() {
        return is(NAME_VIP_PRICE);
    }

    public boolean isPromotionPay() {
        return is(NAME_PROMOTION);
    }

    public boolean isBonusTrade() {
        return is(NAME_BONUS_TRADE);
    }

    /**
     * Coupons, shopping cards and entries with their own transaction number stand as rows of their
     * own; any other entry merges into one of the same name and type.
     */
    public boolean overlap() {
        // A pay_no that is null or "" counts as having no transaction number.
        return is_coupon || isShoppingCard() || !TextUtils.isEmpty(pay_no);
    }

    public static PayMethod newDiscountPayMethod(float price) {
        return new PayMethod(NAME_DISCOUNT, "优惠", price);
    }

    public static PayMethod newGiftPayMethod(float price) {
        return new PayMethod(NAME_GIFT, "优惠", price);
    }

    public static PayMethod newVipPricePayMethod(float price) {
        return new PayMethod(NAME_VIP_PRICE, "优惠", price);
    }

    public static PayMethod newPromotionPayMethod(float price) {
        return new PayMethod(NAME_PROMOTION, "优惠", price);
    }

    public static PayMethod newBonusTradePayMethod(float price, float deduct_bonus) {
        PayMethod pay = new PayMethod(NAME_BONUS_TRADE, "优惠", price);
        // The points spent are stored beside the money value.
        pay.deduct_bonus = deduct_bonus;
        return pay;
    }

    public static PayMethod newCleanFractionPayMethod(float price) {
        return new PayMethod(NAME_CLEAN_FRACTION, "优惠", DecimalUtil.trim(price));
    }

    /**
     * A voucher as an unpaid discount entry: its code is verified on the server when payment
     * starts.
     */
    public static PayMethod newVoucherPayMethod(Voucher voucher, String orderNo) {
        // The voucher's price is parsed from a string. The entry keeps paid false, and card_no and
        // sn carry the voucher code and the order number for server verification.
        PayMethod pay = new PayMethod(voucher.name, "优惠", DecimalUtil.parse(voucher.price));
        pay.is_coupon = true;
        pay.card_no = voucher.no;
        pay.sn = orderNo;
        return pay;
    }
}
