/*
 * Represents one order line: a product snapshot with quantity, prices and the discount, gift,
 * member-price, stored-value and promotion state that decide what the line costs. Price getters
 * build on each other: the retail price is replaced by the member price or reduced by the
 * promotion difference, lowered by the stored-value deduction, floored at zero and multiplied by
 * the rate divided by 10; line totals multiply by num. equals(OrderPro) decides which lines
 * OrderManager merges, and hasDiscounts tells it when to recount discounts. Rates run on a 0 to 10
 * scale, where 10 is full price.
 */
package com.ke51.selservice.module.order;

import android.text.TextUtils;

import com.ke51.selservice.bean.Product;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.bean.VipPrice;
import com.ke51.selservice.utlis.Arith;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 订单明细类
 */
public class OrderPro implements Serializable {

    /**
     * Labels stored in discount_from and gift_from to record why a line is discounted or free.
     */
    public static final String DISCOUNT_FROM_MEMBER = "会员折扣";
    public static final String DISCOUNT_FROM_NONE = "未打折";
    public static final String DISCOUNT_FROM_NORMAL = "单品打折";
    public static final String DISCOUNT_FROM_ALL = "整单打折";
    public static final String DISCOUNT_FROM_PROMOTION = "打折促销";
    public static final String DISCOUNT_FROM_SPECIAL_PRICE_PROMOTION = "特价促销";
    public static final String DISCOUNT_FROM_SECOND_DISCOUNT = "第二件打折";

    public static final String GIFT_FROM_NORMAL = "普通赠送";

    public static final String GIFT_FROM_PROMOTION = "促销搭赠";
    public static final String GIFT_FROM_NONE = "未赠送";

    public String proid;
    public String no;
    public String name = "";
    public float price;
    /**
     * 数量（考虑浮点型，生鲜的开单，2.1斤这样）
     */
    public float num = 1;
    /**
     * 口味/做法描述信息
     */
    private String mFlavor = "";
    public String selected_flavor;
    public String style_name;
    /**
     * 折扣，默认是10，即不打折
     */
    private float discount = 10.0F;
    /**
     * 标识优惠原因
     */
    public String discount_from = DISCOUNT_FROM_NONE;
    
    /**
     * "Y" marks the line as a gift; other values, including empty, mean not a gift.
     */
    private String is_present = "N";
    
    /**
     * 标识为什么赠送
     */
    public String gift_from = GIFT_FROM_NONE;
    public String is_gift = "N";
    /**
     * 单价（原件）
     */
    public float original_price;
    public String remark = "";
    public String type = "普通"; //单品标记
    public String style_id = "0";
    private String label_print = "否"; //是否打印标签
    public String unit_name;
    /**
     * 商品参与会员价格的等级
     */
    public int vip_price_index;
    /**
     * Per-unit bonus amount; getBonus multiplies it by num.
     */
    public float trade_bonus;

    /**
     * 储值抵扣单价
     */
    public float trade_price;
    /**
     * 条形码
     */
    public String bar_code;
    /**
     * 导购员
     */
    public Staff sale_staff;
    public String description;

    
    /**
     * 订单退货比率
     */
    public String return_rate;
    public String cate_id;
    /**
     * 库存数量
     */
    public float stock_num;
    /**
     * 是否散装商品，散装商品不合并
     */
    public boolean is_loose;
    /**
     * 促销活动id
     */
    public String promotion_id = "";
    /**
     * 是否使用储值余额
     */
    private boolean use_trade;
    /**
     * 特价标记
     */
    public boolean price_off;
    /**
     * 价格体系的时候记录价格差异
     * 在计算小计的时候把这个差价减出去
     */
    public float promotion_plan_diff_price;
    
    public String supplier_id;
    public boolean intercept_promotion;
    
    private ArrayList<VipPrice> vipPrices;

    /**
     * Price and original price both start from the product price. An empty or zero quantity
     * becomes 1, and an empty sku number gives style "0".
     */
    public OrderPro(Product product){
        this.vipPrices = new ArrayList<>();
        this.price = this.original_price = DecimalUtil.parse(product.price);
        num = DecimalUtil.trim(TextUtils.isEmpty(product.num)? "1" : product.num, 5);
        if(num == 0) {
            num = 1;
        }

        this.name = product.name;
        this.proid = product.proid;
        this.cate_id = product.cate_id;
        this.unit_name = product.unit_name;
        this.style_id = !TextUtils.isEmpty(product.sku_no)? product.sku_no : "0";
        this.bar_code = product.bar_code;
        this.no = product.no;
        this.type = product.type;
        this.stock_num = DecimalUtil.trim(product.stock_sum);
        this.is_loose = product.is_loose;
        this.supplier_id = product.supplier_id;
        this.intercept_promotion = product.intercept_promotion;
        if(product.vip_price != null && product.vip_price.size() > 0) {
            this.setVipPrices(product.vip_price);
        }
    }
    
    public OrderPro() {
        this.vipPrices = new ArrayList<>();
    }
    
    private void setVipPrices(String vip_price) {
    }

    /**
     * 是否是赠送
     *
     * @return
     */
    public boolean isGift() {
        // A gift line prices at zero and is never counted as discounted.
        if (TextUtils.isEmpty(is_present)) {
            return false;
        }
        return is_present.equals("Y");
    }
    
    /**
     * 是否有打折
     *
     * @return
     */
    public boolean discounted() {
        //如果是赠送，就不能算打折了
        return discount < 10 && !this.isGift();
    }
    
    public float getTradePrice() {
        return DecimalUtil.trim(trade_price * num);
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * The gift prefix replaces the discount prefix, so a discounted gift prints only as a gift.
     */
    public String getNameForPrint(){
        String newDisName = name;
        if (discounted()) {
            newDisName = "("+ getDiscountRate()+"折)"+ name;
        }
        if (isGift()){
            newDisName = "(赠)" + name;
        }
        return newDisName;
    }
    
    /**
     * 获取单品原价（零售价）
     *
     * @return
     */
    public float getSingleOriginalPrice(){
        return DecimalUtil.trim(this.price);
    }
    /**
     * vip_price_index counts from 1, so index 2 reads the second member price; callers check the
     * range first, as useVipPrice does.
     */
    public float getSingleVipPrice() {
        return getVipPriceList().get(vip_price_index - 1).getPrice();
    }

    /**
     * 获取会员价格（返回的是单品会员价的小计），绝对返回会员价
     *
     * @return
     */
    public float getVipPrice() {
        return getSingleVipPrice() * num;
    }

    /**
     * 是否使用会员价
     *
     * @return
     */
    public boolean useVipPrice() {
        // Gifts never use member price, since they already cost zero.
        if (this.isGift()) {
            return false;
        }
        // The index must fall in 1..size of the member price list, otherwise retail rules apply.
        if(vipPrices == null || vipPrices.isEmpty() || vip_price_index > vipPrices.size() || vip_price_index <= 0) {
            //没有可用的会员价
            return false;
        }
        final float vip_price = getSingleVipPrice();
        //执行价格差促销后的价格低于会员价时，不使用会员价
        if(promotion_plan_diff_price > 0){
            if(price-promotion_plan_diff_price < vip_price) {
                return false;
            }
        }
        return vip_price > 0 && vip_price < price;
    }

    /**
     * 单品是否有会员价
     * 这里不考虑登录，不代表下单的时候商品生效了会员价
     * 判断会员价需要判断下登录
     *
     * @return
     */
    public boolean hasVipPrice() {
        return getVipPriceList() != null && getVipPriceList().size() > 0;
    }

    /**
     * 复制
     * @return
     */
    public OrderPro copy(){
        // Builds a new line field by field; sale_staff is shared, member prices are copied entry
        // by entry, and fields not assigned here, such as intercept_promotion and selected_flavor,
        // keep their defaults.
        final OrderPro orderPro = new OrderPro();
        orderPro.price = this.price;
        orderPro.original_price = this.original_price;
        orderPro.name = this.name;
        orderPro.num = this.num;
        orderPro.remark = this.remark;
        orderPro.is_present = this.is_present;
        orderPro.gift_from = this.gift_from;
        orderPro.discount = this.discount;
        orderPro.discount_from = this.discount_from;
        orderPro.stock_num = this.stock_num;
        orderPro.type = this.type;
        orderPro.style_id = this.style_id;
        orderPro.label_print = this.label_print;
        orderPro.is_loose = this.is_loose;
        orderPro.cate_id = this.cate_id;
        orderPro.proid = this.proid;
        orderPro.unit_name = this.unit_name;
        orderPro.mFlavor = this.mFlavor;
        orderPro.vip_price_index = this.vip_price_index;
        orderPro.setVipPrices(this.getVipPriceList());
        orderPro.trade_bonus = this.trade_bonus;
        orderPro.trade_price = this.trade_price;
        orderPro.bar_code = this.bar_code;
        orderPro.sale_staff = this.sale_staff;
        orderPro.no = this.no;
        orderPro.description = this.description;
        orderPro.return_rate = this.return_rate;

        orderPro.promotion_id = this.promotion_id;
        orderPro.use_trade = this.use_trade;
        orderPro.price_off = this.price_off;
        orderPro.promotion_plan_diff_price = this.promotion_plan_diff_price;
        orderPro.supplier_id = this.supplier_id;
        return orderPro;
    }

    
    /**
     * 单品原价小计（数量合计）
     *
     * @return
     */
    public float getTotalPrice(){
        // Retail subtotal, not trimmed after multiplying, and ignoring discounts and gifts.
        return this.getSingleOriginalPrice() * num;
    }
    
    public float getRealPrice(){
        return DecimalUtil.trim(getSingleRealPrice() * num);
    }

    /**
     * 获取单品的实际售价
     *
     * @return 售价，去掉抵扣省下来的钱
     */
    public float getSingleRealPrice() {
        //赠送的都是0，0乘以任何数都等于0
        if (this.isGift()) {
            return 0;
        }
        // Example: price 20, difference 2 gives 18; stored-value 5 in use gives 13; rate 8 gives
        // 10.4 per unit.
        float real_sale_price = getSingleOriginalPrice();
        if(useVipPrice()) {
            real_sale_price = getSingleVipPrice();
        } else if(promotion_plan_diff_price > 0) {
            real_sale_price -= promotion_plan_diff_price;
        }
        //使用了储值余额，减去储值抵扣
        if (use_trade) {
            real_sale_price = real_sale_price - trade_price;
        }
        // Floored before the discount, so a stored-value deduction above the price cannot make the
        // line negative.
        if (real_sale_price < 0) {
            real_sale_price = 0;
        }
        //单品折扣
        real_sale_price = real_sale_price * (discount * 0.1f) ;
        return DecimalUtil.trim(real_sale_price);
    }

    /**
     * 赠送商品价格
     *
     * @return 商品原价
     */
    public float getGiftPrice() {
        if (this.isGift()) {
            // A gift is valued at retail price times quantity, ignoring member price and discount.
            float real_sale_price = this.price;    //按原价赠送
            return DecimalUtil.trim(real_sale_price * num);
        } else {
            return 0;
        }
    }

    /**
     * 获取折扣优惠掉的金额总数
     *
     * @return
     */
    public float getDiscountPrice() {
        // Returns 0 for gifts and full-price lines, since discounted() excludes both.
        if (!discounted()) {
            return 0;
        }
        float price = this.getSingleOriginalPrice();
        if(this.useVipPrice()) {
            price = this.getSingleVipPrice();
        } else if(promotion_plan_diff_price > 0) {
            price -= promotion_plan_diff_price;
        }
        
        //使用了储值余额，减去储值抵扣
        if (use_trade) {
            price = price - trade_price;
        }
        if (price < 0) {
            price = 0;
        }
        // Subtotal before the rate minus the subtotal of the trimmed discounted unit price.
        // Example: base 13, num 2, rate 8 gives 26 minus 10.4 times 2, so 5.2.
        return DecimalUtil.trim(DecimalUtil.trim(Arith.mul(price, num)) - DecimalUtil.trim(Arith.mul(DecimalUtil.trim(Arith.mul(price, discount * 0.1f)), num)));
    }

    @Override
    public String toString() {
        return "OrderPro{" +
                ", name='" + name + '\'' +
                ", num=" + num +
                ", price=" + price +
                ", total=" + this.getTotalPrice() +
                ", discount='" + discount + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * 取消折扣
     */
    public void cancelDiscount() {
        this.setDiscountRate(10.0F);
    }

    /**
     * 获取折扣
     *
     * @return
     */
    public float getDiscountRate() {
        // Rounded through DecimalUtil.trim for display, as in the print name.
        return DecimalUtil.trim(discount, 3);
    }
    
    /**
     * Exactly 10 records no discount; any other rate is recorded as a single-item discount.
     */
    public void setDiscountRate(float discountRate){
        this.setDiscountRate(discountRate, discountRate == 10.0f? DISCOUNT_FROM_NONE : DISCOUNT_FROM_NORMAL);
    }

    /**
     * 单品打多少折
     *
     * @param discountRate
     */
    public void setDiscountRate(float discountRate, String from) {
        // A rate above 10 would price the item above retail, so it is ignored.
        if(discountRate > 10){
            return;
        }
        // No lower bound is checked, so any rate up to 10 is stored as given.
        this.discount = discountRate;
        this.discount_from = from;
    }

    /**
     * 取消赠送
     */
    public void cancelGift() {
        this.setGift(false);
    }
    
    public void setGift(boolean isGift) {
        this.setGift(isGift, GIFT_FROM_NORMAL);
    }

    /**
     * 设置商品为赠送
     *
     * @param isGift
     */
    public void setGift(boolean isGift, String from){
        // Clearing the gift also resets its reason, so gift_from never keeps a source for a
        // non-gift line.
        if (isGift) {
            this.is_present = "Y";
            this.gift_from = from;
        } else {
            this.is_present = "N";
            this.gift_from = GIFT_FROM_NONE;
        }
    }
    
    public String getType(){
        // An empty type reads as the ordinary product type.
        return TextUtils.isEmpty(type)? "普通" : type;
    }

    /**
     * 根据会员的价格等级设置商品参与的会员价格
     *
     * @param vip_price_index
     */
    public void setVipPriceIndex(int vip_price_index) {
        // Without member prices the old index is kept, so member login does not change this line.
        if (this.hasVipPrice()) {
            this.vip_price_index = vip_price_index;
        }
    }

    /**
     * 获取当前商品的vip折扣价集合
     *
     * @return
     */
    public ArrayList<VipPrice> getVipPriceList() {
        return vipPrices;
    }
    
    public void setVipPrices(Collection<VipPrice> vipPriceList) {
        // Null or empty input keeps the current list; otherwise it is replaced by copies made with
        // VipPrice.copy.
        if(vipPriceList == null || vipPriceList.size() == 0) {
            return;
        }
        vipPrices = new ArrayList<>();
        for (VipPrice vipPrice : vipPriceList) {
            final VipPrice newone = vipPrice.copy();
            vipPrices.add(newone);
        }
    }
    
    public String getLabel_print() {
        return label_print;
    }
    
    public void setLabel_print(String label_print) {
        this.label_print = label_print;
    }
    
    public boolean isLabelPrint() {
        if (TextUtils.isEmpty(label_print)) {
            return false;
        }
        return label_print.equals("是");
    }
    
    public boolean isTemp() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals("临时菜");
    }
    
    public boolean isSubPro() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals("套餐内商品");
    }
    
    public boolean isUnitOfWeight() {

        // Compares unit names for weight units; the two Latin abbreviations ignore case.
        return unit_name.equals("斤") || unit_name.equals("两") || unit_name.equals("克") || unit_name.equals("千克") || unit_name.equals("公斤") || unit_name.equalsIgnoreCase("g") || unit_name.equalsIgnoreCase("kg");
    }

    public void addNum(float i) {
        this.num += i;
    }

    /**
     * 判定这是不是同一件商品
     * proid、规格、备注、折扣、导购、赠送、储值、价格和促销都相同
     *
     * @param orderPro 对比商品
     * @return 是否为同一件商品
     */
    public boolean equals(OrderPro orderPro) {
        // Quantity and name are not compared, so lines differing only in quantity merge. A line
        // without a sale staff matches another without one through the empty id.
        if(
            !this.proid.equals(orderPro.proid)
            || !this.style_id.equals(orderPro.style_id)
            || !this.remark.equals(orderPro.remark)
            || discount != orderPro.discount
            || !this.getStaffId().equals(orderPro.getStaffId())
            || this.isGift() != orderPro.isGift()
            || this.trade_bonus != orderPro.trade_bonus
            || this.trade_price != orderPro.trade_price
            || this.price != orderPro.price
            || use_trade != orderPro.use_trade
            || !promotion_id.equals(orderPro.promotion_id)
        ) {
            return false;
        }

        return true;
    }

    /**
     * 从另一件商品同步导购、储值、折扣、赠送、促销等属性
     */
    public void trans(OrderPro orderPro){
        // Copies staff, stored-value fields, reason labels and promotion id first, so the later
        // rate and gift checks can override them.
        this.sale_staff = orderPro.sale_staff;
        this.trade_price = orderPro.trade_price;
        this.trade_bonus = orderPro.trade_bonus;
        this.use_trade = orderPro.use_trade;
        this.discount_from = orderPro.discount_from;
        this.gift_from = orderPro.gift_from;
        this.promotion_id = orderPro.promotion_id;

        // A changed rate goes through setDiscountRate(float), which replaces the copied
        // discount_from with no-discount or single-item and drops the promotion id.
        if(this.discount != orderPro.discount) {
            this.setDiscountRate(orderPro.discount);
            this.promotion_id = "";
        }
        // A changed gift flag uses setGift(boolean), which records the normal gift reason and
        // drops the promotion id.
        if(!this.is_present.equals(orderPro.is_present)){
            this.setGift(orderPro.isGift());
            this.promotion_id = "";
        }
    }

    public boolean isUnDiscount() {
        //是否不参与会员折扣
        return ShopConfUtils.get().isUndiscount(this.proid);
    }

    /**
     * 获取导购员id，没有导购员时返回空字符串
     * @return
     */
    public String getStaffId() {
        // Empty string when no staff is set, so equals can compare staff ids without a null check.
        return sale_staff == null? "" : sale_staff.id;
    }

    public float getBonus() {
        return DecimalUtil.trim(trade_bonus * num);
    }

    public boolean hasDiscounts() {
        // Any discount, member price, gift, stored-value deduction above zero or promotion price
        // difference counts as a discount.
        return discounted() || this.useVipPrice() || this.isGift() || (this.use_trade && trade_price > 0) || this.isMarkdownOfPromotion();
    }

    public boolean useBonus() {
        return use_trade && !isGift();
    }

    public void setUseBonus(boolean use_trade) {
        this.use_trade = use_trade;
    }
    
    public boolean isMarkdownOfPromotion(){
        // Any nonzero difference counts, including a negative one.
        return promotion_plan_diff_price != 0;
    }

    /**
     * 判断一下是不是无码商品
     * @return
     */
    public boolean isBarcodeLessPro() {
        // Requires both product id "0" and that exact name.
        return this.proid.equals("0") && this.name.equals("无码商品");
    }
}
