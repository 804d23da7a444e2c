package com.alipay.iot.sdk;

import android.content.Context;

/**
 * Stand-in for the Alipay IoT SDK's API base (not served by any registry).
 */
public interface IoTAPI {
    void initialize(Context context, String appPkg);

    void finallize();
}
