package com.ke51.selservice.module.order;

import android.text.TextUtils;

import com.ke51.selservice.App;
import com.ke51.selservice.utlis.DecimalUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serializable, so every field is written when a payment is serialized; renaming or retyping one
 * breaks reading previously serialized copies.
 */
public class PayMethod implements Serializable{
    public String name;
    public String type = "支付";

    public String auth_code = "";

    /**
     * Stamped with local time at construction, not at payment.
     */
    public String create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    public String sn;

    //手续费
    public float fee;
    //支付金额
    public float fee_back_price_placeholder_unused;
}
