package com.alipay.iot.sdk.device;

import java.util.UUID;

/**
 * Stand-in for the Alipay IoT SDK's device API (not served by any registry): the device has an id
 * and status 1 once the SDK is initialised.
 */
public class DeviceAPI {
    private String deviceId;

    public void activate(String seed) {
        deviceId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceStatus() {
        return deviceId == null ? 0 : 1;
    }
}
