/*
 * Keeps one lazily created manager that owns the current OkHttp WebSocket, its request and client,
 * and the reconnect schedule. connect builds a URL from the device serial and shop id, then opens
 * a socket on a fresh client. That socket reports to the shared EchoWebSocketListener, which
 * forwards to whatever delegate setAirfone or setDefAirfone installs. Failures reach tryReconnect,
 * which posts a delayed connect on the main-thread handler. A successful open calls
 * cancelReconnect to drop the pending retry and reset the count. send and ping need the static
 * status to be STATUS_CONNECTED, which only setCurrentStatus and disconnect change here.
 */
package com.ke51.selservice.net.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ke51.selservice.App;
import com.ke51.selservice.event.NotifyEvent;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.ShopConfUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 *
 *websocket 相关接口

 */

public class EchoWebSocketManager {

    //载体
    private WebSocket mWebSocket;
    //客户端
    private OkHttpClient mClient;
    //请求对象
    private Request mRequest;

    /**
     * Passed through HttpManager.url on each connect before the query string is appended.
     */
    public static final String BASE_URL = "ws://203.0.113.10:18307/websocket";

    private static EchoWebSocketManager instance;

    //重连机制
    private static final long RECONNECT_MAX_TIME = 40_000;
    private static final int RECONNECT_INTERVAL = 10_000;
    /**
     * Multiplier for the next retry delay; starts at 1 and goes back to 1 only through
     * cancelReconnect.
     */
    private int reconnectCount = 1; //重连次数
    private static final int MAX_MSG_LIMIT = 80;
    public boolean needReconnect = true;

    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_RECONNECT = 2;
    public static final int STATUS_DISCONNECTED = 3;
    /**
     * Static, so the status is shared even though the manager itself is a singleton.
     */
    public static int mCurrentStatus = STATUS_DISCONNECTED;

    /**
     * Rejects duplicate ids, returning false, and trims itself once it grows past the limit.
     */
    public ArrayList<String> mListMsgId = new ArrayList<String>() {
        @Override
        public boolean add(String msgId) {
            if (mListMsgId.contains(msgId)) {
                return false;
            }
            // The trim fires only when the size is already above 80. For example, adding to 81
            // entries first clears the oldest 40, leaving 41, then appends, leaving 42.
            if (size() > MAX_MSG_LIMIT) {
                //移除前40条数据
                mListMsgId.subList(0, MAX_MSG_LIMIT / 2).clear();
            }
            return super.add(msgId);
        }
    };

    private boolean wsLogined = false;
    private boolean logined = false;

    private EchoWebSocketListener mListener = new EchoWebSocketListener();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so cancelReconnect can remove a pending retry by reference. Each run
     * builds a brand-new client and socket through connect.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
            login();
        }
    };

    //证书密码(生成证书是就有的)
    private final String CLIENT_KEY_PASSWORD;

    private EchoWebSocketManager() {
        CLIENT_KEY_PASSWORD = "";
    }


    /**
     * create manager
     *
     * @return
     */
    public static EchoWebSocketManager get() {
        if (instance == null) {
            instance = new EchoWebSocketManager();
        }
        return instance;
    }

    public void init() {
    }


    /**
     * send msg
     *
     * @param text
     * @return
     */
    public boolean send(Object text) {
        boolean sendStatus = false;
        // Returns false with no side effects unless a socket exists and the status is connected.
        // Only String and ByteString payloads reach the socket.
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            if (text instanceof String){
                sendStatus = mWebSocket.send((String) text);
            }else if (text instanceof ByteString){
                sendStatus = mWebSocket.send((ByteString) text);
            }

            // OkHttp's send returns false when the socket is closing or closed, or its outgoing
            // queue is full. That marks the socket logged out and schedules a retry.
            if (!sendStatus) {
                setWsLogined(false);
                tryReconnect();
            }
        }
        return sendStatus;
    }

    public void ping() {
        // Sends the literal text "ping" as an application message, separate from the protocol
        // pings configured in connect.
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            send("ping");
        }
    }

    public void tryReconnect() {
        if (!needReconnect) {
            return;
        }
        // The delay grows by 10 s per attempt and is capped at 40 s. Attempt 1 waits 10 s, 2 waits
        // 20 s, 4 waits 40 s, and attempt 5 computes 50 s but posts 40 s.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        mHandler.postDelayed(mReconnectRunnable, delay > RECONNECT_MAX_TIME ? RECONNECT_MAX_TIME : delay);
        // Keeps climbing past the cap; only cancelReconnect, called on a successful open, brings
        // it back to 1.
        reconnectCount++;

    }
    public void login(){

    }

    public void cancelReconnect() {
        mHandler.removeCallbacks(mReconnectRunnable);
        // Resetting to 1 makes the next failure wait only 10 s again.
        reconnectCount = 1;
    }

    /**
     * 连接 websocket
     */
    public void connect() {

        String BASE_URL_RUNTIME = HttpManager.url(BASE_URL);
        HashMap<String, String> map = new HashMap<>();
        map.put("sn", App.getSn());
        map.put("shop_id", ShopConfUtils.get().getShopId());
        // Both keys are always put, so this branch always runs. Entries are appended in HashMap
        // order, and values are inserted as they are.
        if (map.size() > 0) {
            String params = "";
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params += ("&" + entry.getKey() + "=" + entry.getValue());
            }
            BASE_URL_RUNTIME = BASE_URL_RUNTIME + "?" + params.substring(1);
        }
        Log.i("websocket url", BASE_URL_RUNTIME);
        mRequest = new Request.Builder().url(BASE_URL_RUNTIME).build();
        // Every connect builds a new client, which sends a protocol ping each minute and uses 10 s
        // read and write timeouts.
        mClient = new OkHttpClient().newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)// 设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)// 设置写的超时时间
                .pingInterval(1, TimeUnit.MINUTES) //心跳间隔
                .build();
        mWebSocket = mClient.newWebSocket(mRequest, mListener);
        // Shutting the executor down after the socket is started lets the already queued
        // connection proceed, but this client takes no further calls.
        mClient.dispatcher().executorService().shutdown();
    }



    /**
     * Parses each stream as an X.509 certificate and stores it under the alias "0", "1" and so on
     * in its index order. It then builds a TLS context whose trust managers use that store. Any
     * exception is printed and yields null.
     */
    private static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // A stream is closed only after its certificate has been parsed and stored.
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更换当前Websocket连接状态
     * @param errorCode
     */
    public  void setCurrentStatus(int status) {
        mCurrentStatus = status;
    }

    public boolean isWsLogined() {
        return wsLogined;
    }

    public void setWsLogined(boolean wsLogined) {
        this.wsLogined = wsLogined;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public void login(boolean force){

    }

    /**
     * Does nothing unless the logined flag is set; otherwise it runs login on the main thread
     * after the given delay.
     */
    public void postLogin(int delayMillis) {
        if (!logined) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, delayMillis);
    }


    public void close() {
        try {
            if (mWebSocket!=null){
                // Code 1001 is the standard "going away" close. The socket reference is kept, so
                // isCurrent still matches it during the close callbacks.
                mWebSocket.close(1001, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAirfone(WebSocketListener airfone) {
        mListener.setAirfone(airfone);
    }

    /**
     * Installs a delegate that reads each text frame as a WebsocketDataModel, then parses its msg
     * field as a NotifyEvent and posts that on the default EventBus. Any parsing or posting
     * exception is swallowed, so a malformed push is dropped without a trace.
     */
    public void setDefAirfone(){

        mListener.setAirfone(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    Log.i("推送通知",text);
                    WebsocketDataModel websocketDataModel = JsonUtil.fromJson(text,WebsocketDataModel.class);
                    NotifyEvent notifyEvent = JsonUtil.fromJson(websocketDataModel.msg,NotifyEvent.class);
                    EventBus.getDefault().post(notifyEvent);
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Delegates to the trimming, duplicate-rejecting list, so false means the id was already
     * present.
     */
    public boolean add(String msgId) {
        return mListMsgId.add(msgId);
    }

    public void remove(String msgId) {
        mListMsgId.remove(msgId);
    }

    /**
     * The cancelled socket's failure callback finds it is no longer the current one, so it does
     * not reconnect.
     */
    public void disconnect() {
        if (mWebSocket != null) {
            WebSocket socket = mWebSocket;
            mWebSocket = null;
            socket.cancel();
            // Marking the status disconnected also makes send and ping refuse until the status is
            // set again.
            mCurrentStatus = STATUS_DISCONNECTED;
        }
    }

    public boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

}
