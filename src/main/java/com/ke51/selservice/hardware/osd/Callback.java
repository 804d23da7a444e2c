/*
 * Receives one OsdResult when an OSD request succeeds, fails or is cancelled.
 */
package com.ke51.selservice.hardware.osd;

public interface Callback
{
    void complete(OsdResult result);
}
