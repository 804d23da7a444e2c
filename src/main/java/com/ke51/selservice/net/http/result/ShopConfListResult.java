/*
 * Shop configuration reply, with the current configuration at result.current.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.module.shop.ShopConfList;

public class ShopConfListResult extends BaseResult {

    public Result result;

    public  class  Result {
        public ShopConfList current;
    }

}
