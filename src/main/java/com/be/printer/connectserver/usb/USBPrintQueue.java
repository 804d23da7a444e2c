/*
 * Holds one pending USB print job per device name and ties it to a USBConnectService. add stores
 * the bytes and copy count and calls connect, which starts the device lookup. Once the service
 * opens the device, it fetches this queue by name and calls write. write sends the copies,
 * releases the service and resets, which removes the queue from the static map.
 */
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

    public synchronized static USBPrintQueue getQueue(Context context, String deviceName) {
        if (!mQueueMap.containsKey(deviceName)) {
            mQueueMap.put(deviceName, new USBPrintQueue(deviceName, context));
        }
        return mQueueMap.get(deviceName);
    }

    /**
     * Null before the first connect and after reset.
     */
    public USBConnectService getUsbService(){
        return mUsbService;
    }

    public synchronized void connect(OnPrintListener listener, int bestEndPoint) {
        if (null == mBytes) return;

        //初始化Usb服务
        if (null == mUsbService) {
            // The service is built once per queue, so bestEndPoint is used only on the first
            // connect, while the listener is replaced every time.
            mUsbService = new USBConnectService(mContext, bestEndPoint);
        }
        mUsbService.setListener(listener);
        if (!TextUtils.isEmpty(mDeviceName)) mUsbService.connect(mDeviceName);
    }

    //出队，执行打印
    public synchronized void write() {
        if (null != mUsbService && mUsbService.getState() == USBConnectService.STATE_CONNECTED) {
            for (int i = 0; i < mCount; i++) {
                mUsbService.write(mBytes);
            }
            // reset then calls stop, which releases a second time and finds the connection already
            // closed.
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
        // Only this device's entry is dropped; queues for other USB devices stay.
        synchronized (USBPrintQueue.class) {
            mQueueMap.remove(mDeviceName);
        }
        mCount = 1;
    }

    public void add(byte[] bytes, int count, OnPrintListener listener) {
        // Uses endpoint 1 when none is given.
        add(bytes, count, listener, 1);
    }

    public synchronized void add(byte[] bytes, int count, OnPrintListener listener, int bestEndPoint) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener, bestEndPoint);
    }
}
