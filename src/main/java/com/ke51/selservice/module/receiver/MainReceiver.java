/*
 * Handles the result of a USB permission request for a receipt printer. When either of two
 * permission actions arrives with permission granted and a device attached, it looks up the print
 * queue for that device's product id and opens the queue's USB connection. Both branches do the
 * same work and differ only in the action string they match.
 */
package com.ke51.selservice.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.be.printer.connectserver.usb.USBConnectService;
import com.be.printer.connectserver.usb.USBPrintQueue;
import com.ke51.selservice.bean.Printer;

public class MainReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (Printer.USB_PERMISSION.equals(action)) {
            // Runs under a lock on this receiver instance, so two permission results delivered to
            // the same receiver open connections one at a time.
            synchronized (this) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing grant extra counts as denied, because the default is false.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        // The queue key is the product id turned into a string. Printers with the
                        // same product id therefore resolve to the same queue and service.
                        USBConnectService usbService = USBPrintQueue.getQueue(context, "" + usbDevice.getProductId())
                                .getUsbService();
                        if (usbService != null) {
                            usbService.open();
                        }
                    }
                }
            }
        } else if ("com.be.print.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        USBConnectService usbService = USBPrintQueue.getQueue(context, "" + usbDevice.getProductId())
                                .getUsbService();
                        if (usbService != null) {
                            usbService.open();
                        }
                    }
                }
            }
        }
    }
}
