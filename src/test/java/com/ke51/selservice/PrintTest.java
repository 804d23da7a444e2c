/*
 * Tests USB printing with UsbPrinter registered as a Robolectric shadow. UsbPrinter plugs printers
 * in by product id, and printed() returns the text they have received. The chosen printer is kept
 * under the printer_pid preference. The tests cover choosing a printer from the login screen,
 * printing a paid order's receipt, and a job that waits for USB permission while another printer
 * prints.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;

import com.be.printer.connectserver.usb.USBPrintQueue;
import com.ke51.selservice.hardware.printer.PrinterManager;
import com.ke51.selservice.stub.UsbPrinter;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.view.activity.LoginActivity;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = UsbPrinter.class)
public class PrintTest extends AppTestBase {

    @Test
    public void printerChoiceSavesItAndPrintsATestSlip() {
        LoginActivity login = fillLogin("", "", "");
        click(login, R.id.iv_set);
        // With no printer plugged in, the settings button only gives the toast 未检测到打印机.
        assertEquals("未检测到打印机", lastToast());
        // The last argument is true here and false in the permission test, where the job then
        // waits, so it sets whether access is already granted.
        UsbPrinter.plugIn(app(), 1234, UsbConstants.USB_CLASS_PRINTER, true);
        click(login, R.id.iv_set);
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choice.getListView();
        // Clicking the first row picks the printer; the test then checks that its product id was
        // saved and that a test slip prints.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("1234", SPUtils.getString("printer_pid"));
        waitFor(() -> UsbPrinter.printed().contains("打印测试"));
    }

    @Test
    public void receiptOfAPaidOrderReachesTheUsbPrinter() {
        UsbPrinter.plugIn(app(), 1234, UsbConstants.USB_CLASS_PRINTER, true);
        SPUtils.put("printer_pid", "1234");
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567001", "6901234567007");
        scan(pay, "134567890123456789");
        // Printing follows payment asynchronously, so the test waits for 谢谢惠顾 before reading the
        // whole receipt.
        waitFor(() -> UsbPrinter.printed().contains("谢谢惠顾"));
        String receipt = UsbPrinter.printed();
        assertTrue(receipt.contains("便民超市"));
        assertTrue(receipt.contains("矿泉水"));
        assertTrue(receipt.contains("饼干"));
        assertTrue(receipt.contains("微信支付"));
        assertTrue(receipt.contains("收银员：001"));
    }

    @Test
    public void aJobWaitingForUsbPermissionGoesOnWhenItIsGranted() {
        // Plugged in without permission, so connecting to pid 1234 has to ask for it.
        UsbDevice printer = UsbPrinter.plugIn(app(), 1234, UsbConstants.USB_CLASS_PRINTER, false);
        SPUtils.put("printer_pid", "1234");
        PrinterManager.get().test();
        // the connection attempt ends asking the user for permission
        Thread connect = ReflectionHelpers.getField(USBPrintQueue.getQueue(app(), "1234").getUsbService(), "mConnectThread");
        // The connect thread is read by reflection; after it dies, advance(100) runs pending work,
        // so the empty printed() shows that nothing went out without permission.
        waitFor(() -> !connect.isAlive());
        advance(100);
        assertEquals("", UsbPrinter.printed());
        // meanwhile a second printer prints a test slip, and the first one's job stays queued
        UsbPrinter.plugIn(app(), 5678, UsbConstants.USB_CLASS_PRINTER, true);
        SPUtils.put("printer_pid", "5678");
        // Switching printer_pid to 5678 sends this test slip to the printer that already has
        // permission.
        PrinterManager.get().test();
        waitFor(() -> UsbPrinter.printed().contains("打印测试"));
        // the user allows the app to use the printer
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
        // The test sends com.be.print.USB_PERMISSION itself, with the device and permission true,
        // after granting access in the shadow UsbManager.
        app().sendBroadcast(new Intent("com.be.print.USB_PERMISSION").putExtra("device", printer).putExtra("permission", true));
        // split with limit -1 keeps trailing empty parts, so 3 parts means exactly two 打印测试 slips:
        // the one from 5678 and the queued one from 1234.
        waitFor(() -> UsbPrinter.printed().split("打印测试", -1).length == 3);
    }
}
