/*
 * Receives OkHttp WebSocket callbacks, logs them and forwards every callback except onClosing to
 * an optional delegate set through setAirfone. It also keeps the EchoWebSocketManager singleton in
 * step. Opening resets the reconnect back-off, and closing, closed and failure all clear the
 * socket login flag. A failure schedules a reconnect only when the failing socket is still the one
 * the manager holds.
 */
package com.ke51.selservice.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * websocket 回调类
 */

public class EchoWebSocketListener extends WebSocketListener {

    /**
     * Single delegate, replaced outright by setAirfone; while it is null, callbacks are only
     * logged and handled here.
     */
    private WebSocketListener mAirfone;
    private final String TAG = this.getClass().getSimpleName();


    @Override
    public void onOpen(WebSocket mWebSocket, Response response) {
        Log.i(TAG, "--------open");

        if (mAirfone != null) {
            mAirfone.onOpen(mWebSocket,response);
        }

        //1、清空重连次数
        EchoWebSocketManager.get().cancelReconnect();

    }


    /**
     * onRecMsg回调
     *
     * @param webSocket
     * @param text
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i("onMessage text -----", text);
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket,text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.i("onMessage binary-----", bytes.utf8());
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket,bytes);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        // Clears the login flag as soon as closing starts, so code checking isWsLogined does not
        // wait for onClosed.
        EchoWebSocketManager.get().setWsLogined(false);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("onClosed  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
        if (mAirfone != null) {
            mAirfone.onClosed(webSocket,code,reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i("onFailure  -----", "onFailure  -----");
        // The flag is cleared before the reconnect check. The isCurrent test below compares by
        // identity, so a socket that disconnect already detached and cancelled gets no new retry.
        EchoWebSocketManager.get().setWsLogined(false);
        //重试，已断开的旧连接不再重连
        if (EchoWebSocketManager.get().isCurrent(webSocket)) EchoWebSocketManager.get().tryReconnect();

        if (mAirfone != null) {
            mAirfone.onFailure(webSocket,t,response);
        }
    }

    public void setAirfone(WebSocketListener mAirfone) {
        this.mAirfone = mAirfone;
    }
}
