/*
 * Barcode lookup reply, with the found product nested at result.pro.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.bean.Product;

public class FindProByBarCodeResult extends BaseResult {
    public Result result;

    public static class Result {
        public Product pro;
    }
}
