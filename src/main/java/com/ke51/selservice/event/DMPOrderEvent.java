/*
 * Event that carries one offline order as a string, read back through its getter.
 */
package com.ke51.selservice.event;

public class DMPOrderEvent
{
    String offlineOrder;

    public DMPOrderEvent(String offlineOrder)
    {
        this.offlineOrder = offlineOrder;
    }

    public String getOfflineOrder()
    {
        return offlineOrder;
    }
}
