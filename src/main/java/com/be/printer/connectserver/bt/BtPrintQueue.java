/*
 * Holds at most one pending Bluetooth print job per device address. add stores the bytes and a
 * copy count, then starts a connection through a new BtConnectService. Once that service reports
 * STATE_CONNECTED, write sends the bytes that many times and schedules reset, which stops the
 * service and removes the queue from the static map. A second add before write replaces the stored
 * job instead of waiting behind it, and the next getQueue after reset builds a new instance.
 */
package com.be.printer.connectserver.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;
import java.util.Map;

public class BtPrintQueue {
    /**
     * Keyed by device address; getQueue and reset both lock BtPrintQueue.class before touching it.
     */
    private static Map<String, BtPrintQueue> sBtPrintQueues = new HashMap<>();

    private byte[] mBytes;
    private int mCount = 1;
    private BluetoothAdapter mAdapter;
    private Context mContext;
    private BtConnectService mBtService;
    private String mDeviceAddress;

    private BtPrintQueue(String address, Context context) {
        this.mDeviceAddress = address;
        this.mContext = context;
    }

    /**
     * The Context passed by the first caller for an address is kept; later callers get that same
     * instance whatever Context they pass.
     */
    public synchronized static BtPrintQueue getQueue(Context context, String address) {
        BtPrintQueue btPrintQueue = sBtPrintQueues.get(address);
        if (btPrintQueue == null) {
            btPrintQueue = new BtPrintQueue(address, context);
            sBtPrintQueues.put(address, btPrintQueue);
        }
        return btPrintQueue;
    }

    //加入打印队列
    public synchronized void add(byte[] bytes, int count, OnPrintListener listener) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener);
    }

    private void connect(OnPrintListener listener) {
        // With no stored bytes nothing is connected and the listener is not called.
        if (null == mBytes) return;

        //初始化蓝牙适配器
        if (null == mAdapter) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A fresh connection service is made for every job, carrying this job's listener; one
        // still open from an earlier job is stopped first.
        if (mBtService != null) mBtService.stop();
        mBtService = new BtConnectService(mContext, listener);
        if (!TextUtils.isEmpty(mDeviceAddress)) {
            try {
                BluetoothDevice device = mAdapter.getRemoteDevice(mDeviceAddress);
                mBtService.connect(device);
            } catch (Exception e) {
                // Covers an address that getRemoteDevice rejects and any exception from the
                // connect call, and reports failure to the listener if there is one.
                if (listener != null) listener.onPrintCompleted(false, "蓝牙打印机连接失败，请检查打印机");
            }
        }
    }

    //出队，执行打印
    public synchronized void write() {
        // When not yet connected, nothing is written and the job stays stored. With mCount 3 the
        // same bytes are written three times back to back.
        if (null != mBtService && mBtService.getState() == BtConnectService.STATE_CONNECTED) {
            for (int i = 0; i < mCount; i++) {
                mBtService.write(mBytes);
            }

            // The connection is torn down two seconds after writing, which gives the sent bytes
            // time to go out before stop. The main looper runs it, whatever thread wrote.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //出队完成，初始化队列属性
                    reset();
                }
            }, 2000);
        }
    }


    /**
     * 重置对象属性
     */
    private synchronized void reset() {
        mBytes = null;
        mBtService.stop();
        mBtService = null;
        synchronized (BtPrintQueue.class) {
            sBtPrintQueues.remove(mDeviceAddress);
        }
        mCount = 1;
    }
}
