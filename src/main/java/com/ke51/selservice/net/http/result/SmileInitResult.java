/*
 * Face-pay setup reply whose own code and msg sit beside the inherited errcode, which isSucceed
 * still checks.
 */
package com.ke51.selservice.net.http.result;

public class SmileInitResult extends BaseResult {

    public String msg;
    public String code;
    public String zim_id;
    public String zim_init_client_data;
}
