/*
 * Device platform registration reply: shared code and message, plus registration data.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.bean.DMPRegist;

public class DMPRegistResult extends DMPCommonResult {
    private DMPRegist data;

    public DMPRegist getData() {
        return data;
    }
}
