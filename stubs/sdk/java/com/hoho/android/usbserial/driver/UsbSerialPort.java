package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's port (not served by any registry): only the members the
 * app calls.
 */
public interface UsbSerialPort {
    int PARITY_EVEN = 2;

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
