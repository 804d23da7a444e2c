/*
 * Pairs one of five integer event codes (open, closed, failure, response, logout) with a text
 * message so both travel together as one event object.
 */
package com.ke51.selservice.net.websocket;

public class EchoWebSocketEvent {

    public static final int WEBSOCKET_EVENT_OPEN = 1;
    public static final int WEBSOCKET_EVENT_CLOSED = 2;
    public static final int WEBSOCKET_EVENT_FAILURE = 3;
    public static final int WEBSOCKET_EVENT_RESPONSE = 4;
    public static final int WEBSOCKET_EVENT_LOGOUT = 5;

    public int type;
    public String msg;

    public EchoWebSocketEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
