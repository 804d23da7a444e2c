/*
 * Coupon-consume reply carrying only the base errcode, errmsg and pay_no.
 */
package com.ke51.selservice.net.http.result;

public class ConsumeCouponResult extends BaseResult {
}
