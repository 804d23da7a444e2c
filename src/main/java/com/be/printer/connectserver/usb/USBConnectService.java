/*
 * Opens a USB printer chosen by product id and sends raw bytes to it by bulk transfer. connect
 * stores the id string and starts ConnectThread, which scans the attached devices and calls open
 * on a match. open picks an interface and a bulk OUT endpoint, opens and claims them, marks the
 * state connected and hands control to USBPrintQueue, whose write calls back into write here.
 * Without USB permission, open requests it by broadcast instead of printing. Failures go through
 * connectionLost, which tells the listener and calls release to clear the device, connection and
 * endpoints.
 */
package com.be.printer.connectserver.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class USBConnectService {
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTED = 2;  // now connected to a remote device

    private static final String TAG = "UsbService";

    // Member fields
    private UsbDeviceConnection mConnection;
    private Context mContext;

    // each time mState needs to be changed, setState(int state) needs to be called to update,
    // it is synchronized in setState(int state)
    private int mState;

    private OnPrintListener mListener;
    private UsbEndpoint usbEndpointOut;
    private UsbEndpoint usbEndpointIn;
    private ConnectThread mConnectThread;
    private UsbDevice mmUsbDevice;
    /**
     * Product id of the wanted device as a decimal string; connect sets it and release clears it
     * to null.
     */
    private String deviceName;
    private int mEndPoint = 1;

    public USBConnectService(Context context, int bestEndpoint) {
        mState = STATE_NONE;
        mContext = context;
        mEndPoint = bestEndpoint;
    }

    public synchronized int getState() {
        return mState;
    }

    // Set the current state of the connection
    public synchronized void setState(int state) {
        this.mState = state;
    }


    private class ConnectThread extends Thread {

        public void run() {
            try {
                UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
                Iterator<UsbDevice> deviceList = deviceHashMap.values().iterator();

                //Get the device whose product id matches the device name
                boolean find = false;
                while (deviceList.hasNext()) {
                    // mmUsbDevice is overwritten on every pass, so without a match it is left on
                    // the last device listed.
                    mmUsbDevice = deviceList.next();
                    // A product id of 1234 matches the name "1234"; a null name throws here and is
                    // handled by the catch below.
                    if (deviceName.equals("" + mmUsbDevice.getProductId())) {
                        find = true;
                        break;
                    }
                }

                // connectionLost calls release, which sets mmUsbDevice to null, so when nothing
                // matched the next line skips open.
                if (!find) connectionLost();

                if (mmUsbDevice != null) open();
            } catch (Exception e) {
                e.printStackTrace();
                connectionLost();
            }
        }


        public void cancel() {
        }
    }

    public synchronized void connect(String name) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        this.deviceName = name;

        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }


    public void open() {
        synchronized (this) {
            // Checked under the same lock setState uses; an already connected service returns
            // without writing again.
            if (mState == STATE_CONNECTED) return;
        }
        if (mmUsbDevice == null) {
            connectionLost();
            return;
        }

        //get Interface
        usbEndpointOut = null;
        usbEndpointIn = null;
        UsbInterface usbInterface;
        {
            usbInterface = null;
            // falls back to the last interface when none is a printer class interface
            for (int i = 0; i < mmUsbDevice.getInterfaceCount(); i++) {
                usbInterface = mmUsbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    break;
                }
            }
            // Takes the first bulk OUT endpoint and stops looking once it has one; a bulk IN
            // endpoint is recorded only if it comes earlier.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT
                        && usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    usbEndpointOut = usbInterface.getEndpoint(i);
                } else if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN
                        && usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    usbEndpointIn = usbInterface.getEndpoint(i);
                }
                if (usbEndpointOut != null) break;
            }
        }


        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // Without an OUT endpoint or permission, mConnection is not touched here, and the branch
        // below requests permission when it is null.
        if (usbEndpointOut != null && usbManager.hasPermission(mmUsbDevice)) {
            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(mmUsbDevice);
            if (usbDeviceConnection != null) {
                if (usbDeviceConnection.claimInterface(usbInterface, true)) {
                    mConnection = usbDeviceConnection;
                } else {
                    mConnection = null;
                }
            } else {
                mConnection = null;
            }
        }

        if (mConnection != null) {
            //  Set the connection status
            setState(USBConnectService.STATE_CONNECTED);
            // The queue is looked up by the same device name, so this reaches the queue stored
            // under that name, whose write sends its bytes once per copy.
            USBPrintQueue usbPrintQueue = USBPrintQueue.getQueue(mContext, deviceName);
            usbPrintQueue.write();
        } else {
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.be.print.USB_PERMISSION"), 0);
            // The answer arrives later as a broadcast with this action; open returns at once
            // without printing.
            usbManager.requestPermission(mmUsbDevice, mPermissionIntent);
        }
    }

    /**
     * Each call notifies the listener once, so a job printed three times reports three results.
     * Data over 10000 bytes goes in chunks: 25000 bytes become transfers of 10000, 10000 and 5000
     * bytes, each after a 500 ms pause and each with a 5 second timeout.
     */
    public void write(byte[] out) {
        int r;
        try {
            if (out.length > 10000) {
                byte[][] argByte = splitBytes(out, 10000);
                // The first chunk that fails stops the job and is reported below.
                r = -1;
                for (byte[] b : argByte) {
                    Thread.sleep(500);
                    r = mConnection.bulkTransfer(usbEndpointOut, b, b.length, 5000);
                    if (r == -1) break;
                }
            } else {
                r = mConnection.bulkTransfer(usbEndpointOut, out, out.length, 5000);
            }

            if (r == -1) {
                release();
                if (null != mListener)
                    mListener.onPrintCompleted(false, "USB打印机写入异常，请重试");
            } else if (null != mListener) mListener.onPrintCompleted(true, "");
        } catch (Exception e) {
            // Any exception, including one from a missing connection, reports the generic failure
            // and releases through connectionLost.
            connectionLost();
            Log.e(TAG, "Exception during write", e);
        }
    }

    /**
     * Splits data into ceil(length / maxByteSize) pieces, each a copy, with the last one cut at
     * the array end. For example, 25000 bytes at 10000 give 3 pieces, and the last ends at 25000
     * instead of 30000. maxByteSize must be positive.
     */
    public byte[][] splitBytes(byte[] data, int maxByteSize) {
        double floatNum = maxByteSize;
        int allPageNum = (int) Math.ceil(data.length / floatNum);
        byte[][] bytes = new byte[allPageNum][];
        for (int i = 0; i < bytes.length; i++) {
            int startPos = (int) (i * floatNum);
            int endPos = (int) (startPos + floatNum);
            if (endPos > data.length) {
                endPos = data.length;
            }
            byte[] perPage = Arrays.copyOfRange(data, startPos, endPos);
            bytes[i] = perPage;
        }
        return bytes;
    }

    public void setListener(OnPrintListener listener) {
        this.mListener = listener;
    }

    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        release();
    }


    /**
     * Indicate that the connection failed, notify the listener and release the device.
     */
    private void connectionLost() {
        if (null != mListener)
            mListener.onPrintCompleted(false, "USB打印异常，请检查连接是否正常或者重启打印机");
        release();
    }

    /**
     * Leaves the service ready for a fresh connect. The state drops to STATE_NONE and the device
     * name is cleared, so connect must be given a name again.
     */
    public void release() {
        setState(STATE_NONE);

        this.deviceName = null;
        this.mmUsbDevice = null;
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        usbEndpointOut = null;
        usbEndpointIn = null;
    }
}
