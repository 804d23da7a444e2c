/*
 * Outcome of an OSD request; ok() is true only for OK.
 */
package com.ke51.selservice.hardware.osd;

public enum OsdResult {
    OK, ERROR, CANCEL;

    public boolean ok() {
        return this == OK;
    }


}
