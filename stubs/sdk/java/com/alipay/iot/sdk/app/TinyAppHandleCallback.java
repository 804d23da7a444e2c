package com.alipay.iot.sdk.app;

import java.util.List;

/**
 * Stand-in for the Alipay IoT SDK's tiny-app callback (not served by any registry).
 */
public interface TinyAppHandleCallback {
    void onTinyAppUpdated(List<TinyAppAPI.TinyAppInfo> infos);
}
