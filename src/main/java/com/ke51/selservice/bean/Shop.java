/*
 * Holds a shop's id and name behind getters only, and implements Serializable.
 */
package com.ke51.selservice.bean;

import java.io.Serializable;

public class Shop implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
