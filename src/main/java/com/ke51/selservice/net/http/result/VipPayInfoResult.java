/*
 * Member-payment report reply that carries update_bonus under result.
 */
package com.ke51.selservice.net.http.result;

import java.io.Serializable;

public class VipPayInfoResult extends BaseResult implements Serializable {

    public Result result;

    public static class Result {
        public String update_bonus;
    }
}
