/*
 * Event that holds one message string in the public msg field.
 */
package com.ke51.selservice.event;

public class ToastEvent
{
    public String msg;

    public ToastEvent(String msg)
    {
        this.msg = msg;
    }
}
