/*
 * Request body that describes an order for a member payment: order number, shop id, total as a
 * string, one Pro entry per order item and one Pay entry per payment method. The constructor
 * copies these values from the Order once, so later changes to the order do not show up here.
 * Field names follow the keys in the sample payload.
 */
package com.ke51.selservice.module.requestmodel;

import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.ArrayList;
import java.util.List;

public class VipPayInfoRequest {

    /**
     * no : 40004215032200100
     * shop_id : 2
     * price : 0.01
     * pro : [{"proid":"2","price":0.01,"num":1}]
     * pay_list : [{"name":"现金","price":"0.01","pay_no":"","type":"CASH"}]
     */

    public String no;
    public String shop_id;
    public String price;
    public List<Pro> pro;
    public List<Pay> pay_list;


    public VipPayInfoRequest(Order order, String shopId, String totalRealPrice) {
        no = order.getNo();
        shop_id = shopId;
        // The total is stored exactly as the caller passes it, not recomputed from the items.
        price = totalRealPrice;

        pro = new ArrayList<Pro>();
        for (OrderPro orderPro : order.prolist) {
            Pro p = new Pro();
            p.proid = orderPro.proid;
            // Sends the real price of one unit, not the line total. Num carries the quantity
            // separately.
            p.price = orderPro.getSingleRealPrice();
            p.num = orderPro.num;
            //订单促销ID
            p.activity_id = orderPro.promotion_id;
            pro.add(p);
        }

        pay_list = new ArrayList<Pay>();
        for (PayMethod method : order.paymethod_list) {
            Pay pay = new Pay();
            pay.name = method.name;
            // The payment amount is turned into a string by trim2Str, while an item's price stays
            // a float.
            pay.price = DecimalUtil.trim2Str(method.price);
            pay.type = method.type;
            pay.pay_no = method.pay_no;
            pay_list.add(pay);
        }

    }

    /**
     * One payment entry. Its amount is a string, copied from a PayMethod.
     */
    public static class Pay {

        /**
         * name : 现金
         * price : 0.01
         * pay_no :
         * type : CASH
         */

        //支付方式名称
        public String name;
        //支付方式金额
        public String price;
        //第三方支付订单号
        public String pay_no;
        //收款编码渠道
        public String type;
    }

    /**
     * One order item, with its unit price and quantity as floats and the promotion id copied from
     * the order item.
     */
    public static class Pro {

        /**
         * proid : 2
         * price : 0.01
         * num : 1
         */
        //商品ID
        public String proid;
        //商品售价
        public float price;
        //商品销售数量
        public float num;
        //订单商品促销ID
        public String activity_id;
    }
}
