package com.ke51.selservice.net.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Listener for the push connection; each method does nothing until a subclass overrides it.
 */
public class Airfone {
    public void onOpen(WebSocket webSocket, Response response) {
    }

    public void onMessage(WebSocket webSocket, String text) {
    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
    }

    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    }
}
