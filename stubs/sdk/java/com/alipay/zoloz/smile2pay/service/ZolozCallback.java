package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

/**
 * Stand-in for the Zoloz smile2pay callback (the SDK is not served by any registry).
 */
public interface ZolozCallback {
    void response(Map response);
}
