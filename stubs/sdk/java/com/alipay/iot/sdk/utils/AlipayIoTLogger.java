package com.alipay.iot.sdk.utils;

import android.util.Log;

/**
 * Stand-in for the Alipay IoT SDK's logger (not served by any registry).
 */
public class AlipayIoTLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
