/*
 * Holds three face-pay identifiers; enable returns true only when merchantId, partnerId and appId
 * are all non-empty.
 */
package com.ke51.selservice.bean;

import android.text.TextUtils;

public class AliFacePayConfig {
    public String merchantId;
    public String partnerId;
    public String appId;
    public boolean enable() {
        return !TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(appId);
    }
}
