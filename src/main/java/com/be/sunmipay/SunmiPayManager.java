package com.be.sunmipay;

import android.app.Application;

import com.be.sunmipay.bean.SunmiPayRequest;
import com.be.sunmipay.interf.SunmiPayWatcher;
import com.be.sunmipay.service.PaymentService;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银机支付工具类
 * 1. 配置支付参数
 * 2. 初始化服务
 * 3. 调用支付
 * 4. 监听支付结果
 */
public class SunmiPayManager {

    private static final SunmiPayManager ourInstance = new SunmiPayManager();

    public static SunmiPayManager get() {
        return ourInstance;
    }

    private SunmiPayManager() {
    }

    private HashMap<String, SunmiPayWatcher> watcherMap = new HashMap<>();

    public void addWatcher(SunmiPayWatcher watcher) {
        if (watcher == null) {
            return;
        }
        // Keyed by class name, so a second watcher of the same class replaces the first.
        watcherMap.put(watcher.getClass().getName(), watcher);
    }

    public void removeWatcher(SunmiPayWatcher watcher) {
        // Removal goes by class name too, so any instance of that class removes the stored one; a
        // null watcher throws here.
        watcherMap.remove(watcher.getClass().getName());
    }

    public void init(Application context) {
        PaymentService.getInstance().init(context);
    }

    public void callPayment(String param) {
        PaymentService.getInstance().callPayment(param);
    }

    /**
     * The request's toString output is the JSON payload sent across; a null request throws. False
     * when the payment service is not connected or the call failed.
     */
    public boolean callPayment(SunmiPayRequest request) {
        return PaymentService.getInstance().callPayment(request.toString());
    }

    public void release() {
        PaymentService.getInstance().release();
    }

    public Map<String, SunmiPayWatcher> getWatcherMap() {
        return watcherMap;
    }

}
