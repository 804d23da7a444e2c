/*
 * Reply listing the non-discountable product strings under result.undiscount_pro.
 */
package com.ke51.selservice.net.http.result;

import java.util.ArrayList;

public class UnDiscountListResult extends BaseResult {

    public Result result;

    public class Result {
        public ArrayList<String> undiscount_pro;
    }
}
