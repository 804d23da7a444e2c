/*
 * Envelope for pushed text; its msg field carries a second JSON document.
 */
package com.ke51.selservice.net.websocket;

public class WebsocketDataModel {
    public String push;
    public String msg;

}
