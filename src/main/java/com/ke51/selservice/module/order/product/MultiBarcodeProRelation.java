package com.ke51.selservice.module.order.product;

/**
 * One extra bar code of a product: scanning multi_bar_code finds the product of bar_code.
 */
public class MultiBarcodeProRelation {
    public String multi_bar_code;
    public String bar_code;
}
