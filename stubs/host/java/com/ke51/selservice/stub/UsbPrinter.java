/*
 * Records the bytes of every bulk transfer on any USB device connection in one shared buffer,
 * ignoring endpoint and timeout, unlike a real connection; plugIn registers a fake device and
 * clears the buffer, and printed() decodes it as GBK.
 */
package com.ke51.selservice.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * The host's USB side: a receipt printer (printer class, one bulk OUT endpoint) plugged in, and
 * the bytes written to it over a device connection.
 */
@Implements(UsbDeviceConnection.class)
public class UsbPrinter extends ShadowUsbDeviceConnection {
    public static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (PRINTED) {
            PRINTED.write(buffer, 0, length);
        }
        return length;
    }

    /** Plugs in a USB device of the given interface class; permission as the user answered. */
    public static UsbDevice plugIn(Context context, int productId, int interfaceClass, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "if0", interfaceClass, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c1", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/" + productId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[]{configuration});
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        synchronized (PRINTED) {
            PRINTED.reset();
        }
        return device;
    }

    public static String printed() {
        synchronized (PRINTED) {
            return new String(PRINTED.toByteArray(), java.nio.charset.Charset.forName("GBK"));
        }
    }
}
