package com.ke51.selservice.bean;

/**
 * What the device platform gives a registered device.
 */
public class DMPRegist {
    /**
     * No setters, so these fields are only filled by reflection, such as a JSON parser.
     */
    private String productKey;
    private String deviceKey;
    private String deviceSecret;

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }
}
