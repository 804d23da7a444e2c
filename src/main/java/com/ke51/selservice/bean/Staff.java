package com.ke51.selservice.bean;

import java.io.Serializable;

/**
 * A cashier: id for the server, no (staff number) for the receipt and the OSD.
 */
public class Staff implements Serializable {
    public String id;
    /**
     * Printed after the cashier label. A null prints as "null".
     */
    public String no;
    public String name;

    public String getId() {
        return id;
    }
}
