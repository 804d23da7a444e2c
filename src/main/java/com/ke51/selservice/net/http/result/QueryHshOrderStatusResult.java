/*
 * Order-status reply from the Ext/Hsh service. isPayed judges payment from data.status alone, and
 * data also carries the prices, order numbers, a separate orderStatus field and the goods lines.
 */
package com.ke51.selservice.net.http.result;

import java.util.List;

public class QueryHshOrderStatusResult extends KwyResult<QueryHshOrderStatusResult.Data> {

    public boolean isPayed() {
        // Only status "1" counts as paid; a reply without data or status is not paid.
        return data != null && "1".equals(data.status);
    }

    public static class Data {
        public String status;
        public String realPrice;
        public String outOrderNo;
        public String orderNo;
        public String orderTime;
        public String totalPrice;
        public String discountPrice;
        public String orderStatus;
        public List<Goods> goodsList;
    }

    /**
     * One goods line of the order, and quantity is a float, so fractional amounts can appear.
     */
    public static class Goods {
        public String skuCode;

        /**
         * 实付金额
         */
        public String realPrice;
        public String oriPrice;
        public float quantity;
        public String unit;
    }
}
