/*
 * Reply whose result field is deserialized directly as a SetConfig object.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.module.shop.SetConfig;

public class GetConfResult extends BaseResult {

    public SetConfig result;
}
