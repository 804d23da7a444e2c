/*
 * Decides whether a voucher can apply to an order and picks the first usable one from a list.
 * isEnable runs a chain of checks on status, weekday, sharing with other discounts, stacking
 * count, eligible product total and threshold, and reports each failure by throwing an Exception
 * whose message says why. getBestOne sorts the list and returns the first voucher that passes,
 * turning the last failure message into its own exception when none does.
 */
package com.ke51.selservice.utlis;

import android.text.TextUtils;

import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.order.Voucher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class CouponUtils {

    private static CouponUtils ourInstance;

    static CouponUtils get() {
        if (ourInstance == null) ourInstance = new CouponUtils();
        return ourInstance;
    }

    private CouponUtils() {

    }

    public static Voucher getBestOne(ArrayList<Voucher> coupon_list, Order order) throws Exception {

        Voucher voucher = null;

        String msg = null;
        // Sorts the caller's list in place by Voucher's natural order, so that order decides which
        // passing voucher is chosen; an empty list throws the generic unavailable message.
        Collections.sort(coupon_list);
        for (int i=0; i<coupon_list.size(); i++) {
            Voucher coupon = coupon_list.get(i);
            try {
                if (CouponUtils.isEnable(coupon, order)) {
                    voucher = coupon;
                    break;
                }
            } catch (Exception exception) {
                // Only the most recent failure message is kept for the final error.
                msg = exception.getMessage();
            }
        }
        if (voucher == null) CouponUtils.err(TextUtils.isEmpty(msg) ? "优惠券不可用" : "优惠券不可用：" + msg);
        return voucher;
    }

    /**
     * Every check below fails by throwing through err, so the method never returns false.
     */
    public static boolean isEnable(Voucher voucher, Order order) throws Exception {

        String status = voucher.status;
        if (!TextUtils.isEmpty(status) && !status.equals("未使用")) {
            err("该券" + status);
        }

        {
            String week_days = voucher.week_days;
            if (!TextUtils.isEmpty(week_days)) {
                Date date = new Date(System.currentTimeMillis());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                // Calendar counts Sunday as 1, so this maps Monday to 1 and Sunday to 7; on a
                // Wednesday the index is 3 and a week_days value such as 1,3,5 passes. The test is
                // a plain substring check.
                String index = dow == 1 ? "7" : dow - 1 + "";
                if (!week_days.contains(index)) err("该券在当前时间不可用");
            }
        }

        if (!TextUtils.isEmpty(voucher.allow_other_discount) && voucher.allow_other_discount.equals("否")) {
            for (PayMethod payment : order.paymethod_list) {
                if (payment.type.equals("优惠")) {
                    err("该券不与其它优惠共享");
                }
            }
        }

        // Counts discount payments whose card number starts with SV or sv; with stack_num 2 and
        // two such payments already on the order, another is refused.
        if (voucher.stack_num != 0) {//0表示不限制
            int num = 0;
            for (PayMethod payment : order.paymethod_list) {
                if (payment.type.equals("优惠")) {
                    if (payment.card_no.startsWith("SV") || payment.card_no.startsWith("sv"))
                    num += 1;
                }
            }
            if (voucher.stack_num <= num) {
                err("该类型券最多可用" + voucher.stack_num + "张");
            }
        }

        float price = DecimalUtil.parse(voucher.price);
        float limit = DecimalUtil.parse(voucher.limit);
        float total = 0;//使用该券购买的商品总额
        String except_cate_id = voucher.except_cate_id;
        // Total of products outside the excluded categories; ids are matched whole.
        if (!TextUtils.isEmpty(except_cate_id)) {
            for (OrderPro pro : order.prolist) {
                if (("," + except_cate_id + ",").contains("," + pro.cate_id + ",")) {
                    continue;
                }
                total += pro.getRealPrice();
            }
        }

        String type = voucher.type;
        if (!TextUtils.isEmpty(type) && type.equals("套餐券")) {
            OrderPro pro = null;
            for (OrderPro temp : order.prolist) {
                if (temp.proid.equals(voucher.package_proid)) {
                    price = temp.getSingleOriginalPrice();//套餐券的抵消额度，等于套餐商品的原价
                    pro = temp;
                    break;
                }
            }
            if (pro == null) {
                err("未找到套餐商品:" + voucher.name);
            }
        }

        float pay_left_price = order.getUnpaidPrice();//未付金额
        // Without excluded categories the total is the unpaid amount; it is capped at it.
        if ((total == 0 && TextUtils.isEmpty(except_cate_id)) || total > pay_left_price) {
            // For example, non-excluded items totalling 30 against an unpaid 50 keep total at 30,
            // while a total of 0 with an exclusion list stays 0 and then fails the amount check
            // below for any positive price.
            total = pay_left_price;
        }

        boolean stack = false;//叠加设置
        String overlay = voucher.overlay;
        if (TextUtils.isEmpty(overlay) || overlay.equals("不叠加")) {
            // stack is true for the not-stacking setting, which makes the loop below skip
            // discounted, gift and promotion-markdown products.
            stack = true;
        }

        float temp = 0;
        String _region_exc_cate = voucher.range_except_categorys;
        String _region_exc_pro = voucher.range_except_pros;
        // Wrapping the lists and each id in commas makes the contains checks below match whole ids
        // only.
        if (!TextUtils.isEmpty(_region_exc_cate)) { _region_exc_cate = "," + _region_exc_cate + ","; }
        if (!TextUtils.isEmpty(_region_exc_pro)) { _region_exc_pro = "," + _region_exc_pro + ","; }

        String range_type = voucher.range_type;
        String range_list = voucher.range_list;
        String _range_cate = null;//可用分类
        String _range_pro = null;//可用商品
        if (!TextUtils.isEmpty(range_type) && !TextUtils.isEmpty(range_list)) {
            range_list = "," + range_list + ",";
            // A range_type containing the category word limits by category id, one containing the
            // product word limits by product id; any other value leaves no range limit.
            if (range_type.contains("分类")) {
                _range_cate = range_list;
            } else if (range_type.contains("商品")) {
                _range_pro = range_list;
            }
        }

        for (OrderPro pro : order.prolist) {
            if (stack) {//不叠加
                if (pro.discounted() || pro.isGift() || pro.isMarkdownOfPromotion()) {
                    continue;
                }
            }
            String cate_id = "," + pro.cate_id + ",";
            String proid = "," + pro.proid + ",";
            if (!TextUtils.isEmpty(_region_exc_cate) && _region_exc_cate.contains(cate_id)) {
                continue;
            }
            if (!TextUtils.isEmpty(_region_exc_pro) && _region_exc_pro.contains(proid)) {
                continue;
            }
            if (!TextUtils.isEmpty(_range_cate) && !_range_cate.contains(cate_id)) {
                continue;
            }
            if (!TextUtils.isEmpty(_range_pro) && !_range_pro.contains(proid)) {
                continue;
            }
            temp += pro.getRealPrice();
        }

        // The threshold compares against the eligible sum temp, while the amount check compares
        // against total; e.g. limit 100, price 20, temp 120 and unpaid 80 pass since 20 is at most
        // 80.
        if (temp < limit) {
            err("不满足优惠门槛");
        }

        if (price > total) {
            err("不满足优惠金额");
        }
        return true;
    }

    public static void err(String msg) throws Exception {
        throw new Exception(msg);
    }

}
