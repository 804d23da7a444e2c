package com.be.printer.connectserver.usb;

import android.content.Context;
import android.text.TextUtils;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;

public class USBPrintQueue {
    private static HashMap<String, USBPrintQueue> mQueueMap = new HashMap<>();

    private byte[] mBytes;
    private int mCount = 1;
    private Context mContext;
    private USBConnectService mUsbService;
    private String mDeviceName;

    private USBPrintQueue(String deviceName, Context context) {
        this.mDeviceName = deviceName;
        this.mContext = context;
    }

    public static USBPrintQueue getQueue(Context context, String deviceName) {
        // Only the insert is synchronized; the containsKey check and the get outside the lock can
        // race with another thread.
        if (!mQueueMap.containsKey(deviceName)) {
            synchronized (USBPrintQueue.class) {
                mQueueMap.put(deviceName, new USBPrintQueue(deviceName, context));
            }
        }
        return mQueueMap.get(deviceName);
    }

    public USBConnectService getUsbService(){
        return mUsbService;
    }

    public synchronized void connect(OnPrintListener listener, int bestEndPoint) {
        if (null == mBytes) return;

        //初始化Usb服务
        if (null == mUsbService) {
            mUsbService = new USBConnectService(mContext, bestEndPoint);
        }
        mUsbService.setListener(listener);
        // An empty device name leaves the service created but never connecting.
        if (!TextUtils.isEmpty(mDeviceName)) mUsbService.connect(mDeviceName);
    }

    //出队，执行打印
    public synchronized void write() {
        if (null != mUsbService && mUsbService.getState() == USBConnectService.STATE_CONNECTED) {
            for (int i = 0; i < mCount; i++) {
                mUsbService.write(mBytes);
            }
            // The connection is released right after writing, with no delay, so each job
            // reconnects.
            mUsbService.release();
            //出队完成，初始化队列属性
            reset();
        }
    }


    /**
     * 重置对象属性
     */
    private void reset() {
        mBytes = null;
        mUsbService.stop();
        mUsbService = null;
        // Clears the whole map, not only this device's entry, so queues for other USB devices are
        // dropped as well.
        mQueueMap.clear();
        mCount = 1;
    }

    public void add(byte[] bytes, int count, OnPrintListener listener) {
        // With no endpoint given, it defaults to 1.
        add(bytes, count, listener, 1);
    }

    public void add(byte[] bytes, int count, OnPrintListener listener, int bestEndPoint) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener, bestEndPoint);
    }
}
