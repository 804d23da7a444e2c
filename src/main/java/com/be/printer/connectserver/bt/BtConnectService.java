/*
 * Opens a Bluetooth RFCOMM connection to a printer and writes job bytes over it, reporting each
 * outcome to the OnPrintListener. connect() marks the service as connecting and runs the blocking
 * socket connect on its own thread. On success that thread stores the socket and stream under the
 * object lock and then hands off to the device's print queue, which is meant to call write().
 * stop() closes and clears the socket, so a later write fails and is reported. mState, mSocket and
 * mOut are shared between the caller's thread and the connect thread.
 */
package com.be.printer.connectserver.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.be.printer.connectserver.OnPrintListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth side of the printer connection: an SPP socket opened on a worker thread, which
 * then lets the device's queue write its job.
 */
public class BtConnectService {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mContext;
    private final OnPrintListener mListener;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private int mState = STATE_NONE;

    public BtConnectService(Context context, OnPrintListener listener) {
        mContext = context;
        mListener = listener;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Set before the thread starts, so getState() already reads CONNECTING while
        // socket.connect() blocks.
        mState = STATE_CONNECTING;
        // Each job connects on a fresh thread, which ends once the queue has written
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    synchronized (BtConnectService.this) {
                        mSocket = socket;
                        mOut = socket.getOutputStream();
                        mState = STATE_CONNECTED;
                    }
                } catch (Exception e) {
                    // stop() puts the state back to NONE and clears any earlier socket; after a
                    // failed connect the queue is never asked to write.
                    stop();
                    fail("蓝牙打印机连接失败，请检查打印机");
                    return;
                }
                BtPrintQueue.getQueue(mContext, device.getAddress()).write();
            }
        }).start();
    }

    public void write(byte[] bytes) {
        try {
            // Not synchronized. If stop() has cleared mOut, the NullPointerException lands in the
            // catch below and is reported as a write failure.
            mOut.write(bytes);
            mOut.flush();
            if (mListener != null) mListener.onPrintCompleted(true, "");
        } catch (Exception e) {
            fail("蓝牙打印机写入异常，请重试");
        }
    }

    private void fail(String msg) {
        if (mListener != null) mListener.onPrintCompleted(false, msg);
    }

    public synchronized void stop() {
        mState = STATE_NONE;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
        mSocket = null;
        mOut = null;
    }
}
