/*
 * Converts an Order into the payload sent when syncing a sale: order_info with totals and ids,
 * vip_info only for a logged-in member, one Pro per OrderPro and one Pay per PayMethod, each in
 * list order. The constructor also writes into the order it receives: it copies the order-level
 * sale staff onto lines that lack one, and each Pro caps its line's discount rate at 10.
 */
package com.ke51.selservice.bean;

import android.text.TextUtils;

import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.ArrayList;

public class SyncOrderModel {
    private OrderInfo order_info;

    public ArrayList<Pay> getOrderPay() {
        return order_pay;
    }

    public OrderInfo getOrderInfo() {
        return order_info;
    }

    private VipInfo vip_info;
    private ArrayList<Pay> order_pay = new ArrayList<>();
    private ArrayList<Pro> order_pro = new ArrayList<>();

    /**
     * The staff must be copied before the Pro objects are built, because Pro reads sale_staff from
     * each line to fill sale_staff_id; lines that already name a staff member keep theirs.
     */
    public SyncOrderModel(Order order) {
        // 可设置整单扫码人
        if (order.getSale_staff() != null) {
            for (OrderPro pro : order.prolist) {
                if (pro.sale_staff == null) {
                    pro.sale_staff = order.getSale_staff();
                }
            }
        }

        order_info = new OrderInfo(order);
        // vip_info stays null for a guest order.
        if (order.isLogined())
            vip_info = new VipInfo(order.mMember);
        for (OrderPro pro : order.prolist) {
            order_pro.add(new Pro(pro));
        }
        for (PayMethod pay : order.paymethod_list) {
            order_pay.add(new Pay(pay));
        }
    }

    private static class VipInfo {
        public String vip_no;
        public String name;
        public String tel;
        public String bt_no;

        public VipInfo(Member vip) {
            vip_no = vip.getVip_no();
            name = vip.getName();
            tel = vip.getTel();
            bt_no = vip.getBt_no();
        }
    }

    /**
     * One order line in sync form; is_present is "Y" for a gift line and "N" otherwise.
     */
    public static class Pro {

        public Pro(OrderPro pro) {
            proid = pro.proid;
            cate_id = pro.cate_id;
            style_id = pro.style_id;
            type = pro.type;
            name = pro.name;

            is_present = pro.isGift() ? "Y" : "N";

            // 折扣率最大为10
            if (pro.getDiscountRate() > 10)
                pro.setDiscountRate(10);

            price = pro.getSingleRealPrice() + "";
            discount_percent = pro.getDiscountRate();
            num = DecimalUtil.trim2Str(pro.num, 4);
            unit_name = pro.unit_name;
            original_price = DecimalUtil.trim2Str(pro.getSingleOriginalPrice());
            return_rate = pro.return_rate;
            // remark stays "" rather than null when the line has no remark.
            if (!TextUtils.isEmpty(pro.remark))
                remark = pro.remark;
            // 可设置整单扫码人
            if (pro.sale_staff != null) {
                sale_staff_id = pro.sale_staff.id;
            }
        }

        /**
         * 商品id
         */
        public String proid;
        public String cate_id;
        public String style_id;
        public String type;
        public String name;
        /**
         * 是否赠送
         */
        public String is_present;
        /**
         * 价格
         */
        public String price;
        /**
         * 折扣
         */
        public float discount_percent;
        /**
         * 数量,4位小数
         */
        public String num;
        /**
         * 单位
         */
        public String unit_name;
        /**
         * 原价(折扣之前的金额)
         */
        public String original_price;
        /**
         * 退货比例
         */
        public String return_rate;
        /**
         * 处理人id
         */
        public String sale_staff_id;
        /**
         * 商品条码
         */
        public String bar_code;
        /**
         * 单品备注
         */
        public String remark = "";

    }

    public static class Pay {

        public Pay(PayMethod pay) {
            fee = pay.fee;
            fee_back_price = pay.fee_back_price;
            type = pay.type;
            name = pay.name;
            price = pay.price;
            // pay_no stays null when the source has no transaction number.
            if (!TextUtils.isEmpty(pay.pay_no))
                pay_no = pay.pay_no;
            openid = pay.openid;
            sn = pay.sn;
        }

        /**
         * 手续费率
         */
        public float fee;
        public float fee_back_price;
        /**
         * 支付方式类型
         */
        public String type;
        /**
         * 支付方式名称如 刷卡
         */
        public String name;
        /**
         * 支付金额
         */
        public float price;
        /**
         * 流水号 如微信的transaction_id、支付宝的out_trade_no等
         */
        public String pay_no;

        public String openid;

        public String sn;
    }

    /**
     * Not static, so it can only be created through a SyncOrderModel instance, as the constructor
     * does.
     */
    public class OrderInfo {
        public OrderInfo(Order order) {
            create_time = order.create_time;
            finish_time = order.finish_time;
            original_price = order.getProOriginalPrice();
            price = order.getPayTypePrice();
            serial_no = order.getSerialNoStr();
            // vip_no stays null for a guest order, and staff_id stays null when the order has no
            // staff.
            if (order.isLogined()) {
                vip_no = order.mMember.getVip_no();
            }
            if (order.staff != null) {
                staff_id = order.staff.id;
            }
            remark = order.remark;
            no = order.getNo();
        }

        public String create_time;
        public String finish_time;
        /**
         * 原价(折扣之前的金额)
         */

        public float original_price;
        /**
         * 实际收款
         */

        public float price;
        /**
         * 流水号
         */
        public String serial_no;

        public String vip_no;

        public String staff_id;

        /**
         * 订单号
         */
        public String no;

        /**
         * 订单备注
         */
        public String remark;
    }
}
