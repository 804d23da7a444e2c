/*
 * Lazily created singleton that sends text to an on-screen display reached at mIP and port 6605
 * through OsdMiddleware. Each display action first checks enable(), which needs a non-empty IP and
 * OsdMiddleware.enable, then builds its text with OsdContentMaker and calls setContent. setContent
 * and clearContent wrap the middleware call in an OsdPostMan and post it to the main-looper
 * Handler after a one-second delay. Only one post is pending at a time, so a newer request cancels
 * the older one. setIP must be called before anything can be sent.
 */
package com.ke51.selservice.hardware.osd;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ke51.osdmiddleware.OsdMiddleware;

import com.ke51.selservice.App;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.List;

public class OsdManager {
    private static OsdManager sInstance;
    private static final int PORT = 6605;
    public static boolean enable;
    /**
     * The task still waiting on mHandler. post replaces it, and exec clears it after running if no
     * newer task took the slot.
     */
    private OsdPostMan mTaskPost;
    /**
     * Text position passed to every set call; it stays at 10,10 until setXY changes it.
     */
    private int x = 10;
    private int y = 10;
    private String mIP = "";
    /**
     * Delay in milliseconds before a posted task runs, so rapid updates within a second collapse
     * into the last one.
     */
    private final int POST_DELAY = 1000;
    private OsdMiddleware mMiddleware;
    private List<String> mListIP;
    private Handler mHandler;

    /**
     * Creates the instance on the first call. After setEmpty, the next call builds a new one with
     * a fresh middleware and an empty IP.
     */
    public static OsdManager get() {
        if (sInstance == null) {
            sInstance = new OsdManager();
        }
        return sInstance;
    }

    private OsdManager() {
        mMiddleware = new OsdMiddleware();
        mListIP = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only when the display is enabled and initSDK returns 1.
     */
    public boolean init() {
        if (!enable()) {
            return false;
        }
        return mMiddleware.initSDK(mIP, PORT) == 1;
    }

    public boolean exitSDK() {
        if (!enable()) {
            return false;
        }
        return mMiddleware.exitSDK() == 1;
    }

    public boolean setLineNum(int num) {
        return mMiddleware.setOsdDisplayLineNum(num) == 1;
    }

    public void setContent(String osdContent) {
        setContent(osdContent, false, null);
    }

    public void setContent(String osdContent, boolean clear) {
        setContent(osdContent, clear, null);
    }

    public void setContent(final String content, final boolean clear, final Callback callback) {
        // When the display is disabled, the callback gets ERROR at once and nothing is posted.
        if (!enable()) {
            if (callback != null) {
                callback.complete(OsdResult.ERROR);
            }
            return;
        }
        OsdPostMan osdPostMan = new OsdPostMan(callback) {
            @Override
            void exec() {
                int result;
                if (clear) {
                    result = mMiddleware.clear(mIP, PORT, code());
                }
                // The length passed is twice the character count, so 40 characters give 80.
                result = mMiddleware.set(mIP, PORT, content, content.length() * 2, x, y, (short) 1, "");
                if (callback != null) {
                    OsdResult osdResult = result == 1 ? OsdResult.OK : OsdResult.ERROR;
                    callback.complete(osdResult);
                }
                // Clears the pending slot so the next post does not try to cancel a task that has
                // already run; a newer task posted meanwhile keeps the slot.
                if (mTaskPost == this) mTaskPost = null;
            }
        };
        post(osdPostMan);
    }

    public void clearContent() {
        clearContent(null);
    }

    public void clearContent(final Callback callback) {
        if (!enable()) {
            if (callback != null) {
                callback.complete(OsdResult.ERROR);
            }
            return;
        }
        OsdPostMan osdPostMan = new OsdPostMan(callback) {
            @Override
            void exec() {
                int result = mMiddleware.clear(mIP, PORT, code());
                if (callback != null) {
                    OsdResult osdResult = result == 1 ? OsdResult.OK : OsdResult.ERROR;
                    callback.complete(osdResult);
                }
                if (mTaskPost == this) mTaskPost = null;
            }
        };
        post(osdPostMan);
    }

    private void post(OsdPostMan postMan) {
        post(postMan, POST_DELAY);
    }

    private void post(OsdPostMan postMan, int delay) {
        // The previous pending task's callback gets CANCEL first, and then that task is removed
        // from the Handler.
        if (mTaskPost != null) {
            if (mTaskPost.callback != null) {
                mTaskPost.callback.complete(OsdResult.CANCEL);
            }
            mHandler.removeCallbacks(mTaskPost);
        }
        mTaskPost = postMan;
        mHandler.postDelayed(postMan, delay);


    }


    private boolean enable() {
        return !TextUtils.isEmpty(mIP) && OsdMiddleware.enable;
    }

    public void setIP(String ip) {
        mIP = ip;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Device serial from App.getSn, passed to each clear call.
     */
    public static String code() {
        return App.getSn();
    }

    /*
    清除单例对象
     */
    public void setEmpty() {
        // Drops only the static reference; this object and any task already posted to the Handler
        // remain reachable through it.
        sInstance = null;
    }

    public void login() {
        if (!enable()) {
            return;
        }
        ShopConfUtils.get().getStaffInfo();
    }

    public void onProEdited(Order order) {
        if (!enable()) {
            return;
        }
        // Sent with clear set, so the display is cleared before the new text is set.
        String line = OsdContentMaker.get().refreshOrder(order);
        setContent(line, true);
    }

    /*
    开钱箱
     */
    public void openCash(boolean isFront) {
        if (!enable()) {
            return;
        }
        setContent(OsdContentMaker.get().openCash(isFront));
    }

    /*
    删除挂起单
     */
    public void delHangupOrder() {
        if (!enable()) {
            return;
        }
        setContent(OsdContentMaker.get().delHangupOrder());
    }

    /*
    清空挂起单
     */
    public void clearHangupOrder(int size) {
        if (!enable()) {
            return;
        }
        setContent(OsdContentMaker.get().clearHangupOrder(size));
    }

    public void logout(boolean handover) {
        if (!enable()) {
            return;
        }
        ShopConfUtils.get().getStaffInfo();
    }

    public void clearOrder(Order order) {
        if (!enable()) {
            return;
        }
        setContent(OsdContentMaker.get().clearOrder());
    }

    public void hangupOrder() {
        if (!enable()) {
            return;
        }
        setContent(OsdContentMaker.get().hangupOrder());
    }

    public void refreshOrder(Order order) {
        if (!enable()) {
            return;
        }
        String line = OsdContentMaker.get().refreshOrder(order);
        setContent(line, true);
    }

    public void orderFinish(Order order) {
        if (!enable()) {
            return;
        }
        // The summary also goes with clear set, so it replaces the earlier text.
        String fileOrderPrint = OsdContentMaker.get().onFinish(order);
        setContent(fileOrderPrint, true);
    }

}
