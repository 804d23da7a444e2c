/*
 * Plain data pair of a supplier's id and name.
 */
package com.ke51.selservice.module.shop;

public class Supplier {
    public String id;
    public String name;
}
