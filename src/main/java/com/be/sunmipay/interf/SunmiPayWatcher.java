/*
 * Callback that receives payment result data as a string.
 */
package com.be.sunmipay.interf;

public interface SunmiPayWatcher {
    void onReceive(String data);
}
