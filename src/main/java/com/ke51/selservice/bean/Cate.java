package com.ke51.selservice.bean;

/**
 * A product category.
 */
public class Cate {
    /**
     * Public fields with no checks, so either may be null.
     */
    public String id;
    public String name;
}
