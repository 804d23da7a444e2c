package com.ke51.selservice;

/**
 * The device platform's product and its auto-register address; the key and secret are the
 * product's own, to be filled in for a real deployment.
 */
public class DMPConstant {
    public static final String PRODUCT_KEY = "YOUR_DMP_PRODUCT_KEY";
    public static final String PRODUCT_SECRET = "YOUR_DMP_PRODUCT_SECRET";
    /**
     * A compile-time constant, so moving to another address needs a new build.
     */
    public static final String HOST_URL_AUTOREGIST = "https://dmp-https.cuiot.cn:8943/autoRegist";
}
