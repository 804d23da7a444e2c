/*
 * Coupon lookup reply in which result is the voucher list itself.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.module.order.Voucher;

import java.util.ArrayList;

public class QueryCouponResultV2 extends BaseResult {

    public ArrayList<Voucher> result;
}
