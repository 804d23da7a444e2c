/*
 * Build-time switches for the environment and for delete verification.
 */
package com.ke51.selservice;

public class Config {

    public static final boolean IS_SM_ENV = false;
    public static final boolean IS_IOT_ENV = true;
    // 删除是否需要校验
    public static final boolean DEL_NEED_VERIFY = false;

}
