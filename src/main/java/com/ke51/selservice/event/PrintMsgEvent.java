/*
 * Event that wraps one message string in a public field.
 */
package com.ke51.selservice.event;

public class PrintMsgEvent
{
    public String message;

    public PrintMsgEvent(String message)
    {
        this.message = message;
    }
}
