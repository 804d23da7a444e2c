/*
 * Declares its own pay_no, separate from BaseResult.pay_no, so access through a BaseResult
 * reference reads the base field.
 */
package com.ke51.selservice.net.http.result;

public class VipPayResult extends BaseResult {

    public String pay_no;
}
