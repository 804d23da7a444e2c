package com.alipay.iot.sdk;

/**
 * Stand-in for the Alipay IoT SDK's init callback (not served by any registry).
 */
public interface InitFinishCallback {
    void initFinished(boolean success);
}
