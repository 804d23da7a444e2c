/*
 * Plain data holder for a coupon's name, type, price, texts and barcode or QR content.
 */
package com.ke51.selservice.module.coupon;

public class Coupon {
    public String id;
    public String name;

    public String type;

    public float price;
    public String remark;
    public String bottom_text;
    public String bar_code;
    public String qr_code_url;
}
