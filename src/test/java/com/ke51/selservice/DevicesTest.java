/*
 * Checks the device-facing parts of the app: the 40-column customer display text, the tiny-app
 * calls through the IoT SDK, a meal-card payment through a USB serial card terminal, and error
 * reports sent to the log service. UsbPrinter is installed as a Robolectric shadow for the whole
 * class, so a test can plug in USB devices. CardTerminal answers on the serial line attached to
 * the plugged-in device.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.app.TinyAppAPI;
import com.alipay.iot.sdk.app.TinyAppAPIImpl;
import com.alipay.iot.service.proto.TinyApp;
import com.google.gson.JsonObject;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.ke51.selservice.hardware.osd.OsdContentMaker;
import com.ke51.selservice.stub.CardTerminal;
import com.ke51.selservice.stub.UsbPrinter;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.utlis.ErrorRecorder;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = UsbPrinter.class)
public class DevicesTest extends AppTestBase {

    @Test
    public void osdTextIsLaidOutInFortyColumns() {
        // no cashier logged in yet
        assertTrue(OsdContentMaker.get().openCash(true).startsWith("开钱箱"));
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567001");
        scan(shop, "6901234567007");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 2);
        Order order = OrderManager.get().getOrder();
        String text = OsdContentMaker.get().refreshOrder(order);
        // per line: "name/bar code", then unit price, quantity and total in 12-column fields
        assertEquals(5 * 40, com.be.printer.utils.FormatUtil.width(text));
        assertTrue(text.startsWith("矿泉水/6901234567001"));
        // Biscuits: unit price 12.00, quantity 1.00 and total 12.00, each right-aligned in a
        // 12-column field, plus four trailing spaces to make 40 columns.
        assertTrue(text.contains("       12.00        1.00       12.00    "));
        // The total is water 2.00 + biscuits 12.00 = 14.00; 001 is the staff number used to log
        // in.
        assertTrue(text.contains("合计:14.00  收银员:001"));
        String finish = OsdContentMaker.get().onFinish(order);
        // Nothing has been paid, so the finish text shows 0.00 received.
        assertTrue(finish.contains("合计:14.00 实收:0.00"));
        assertTrue(finish.contains("订单号:" + order.getNo()));
    }

    @Test
    public void tinyAppCallsGetTheIotServiceAnswers() {
        TinyAppAPIImpl api = new TinyAppAPIImpl();
        api.initialize(app(), app().getPackageName());
        List<TinyAppAPI.TinyAppInfo> updated = new ArrayList<>();
        // A return value of 0 means success; the callback is kept under handle iot1 for tiny-app
        // updates.
        assertEquals(0, api.registerTinyAppHandleCallback("iot1", updated::addAll));
        TinyAppAPI.TinyAppInfo info = new TinyAppAPI.TinyAppInfo();
        info.appId = "app1";
        info.stateType = TinyAppAPI.RunStateType.START;
        assertEquals(0, api.reportTinyAppRunState("iot1", info));
        info.appId = "";
        // The same report with an empty app id is refused with -1.
        assertEquals(-1, api.reportTinyAppRunState("iot1", info));
        // Publishing a list on the rpcTinyAppUpdate topic reaches the registered callback, which
        // receives each entry as a TinyAppInfo.
        APIManager.getInstance().getIpcClientAPI().publish("rpcTinyAppUpdate", TinyApp.TinyAppList.newBuilder()
                .addTinyAppInfos(TinyApp.TinyAppInfo.newBuilder().setAppId("app2").setVersion("1.0")).build());
        assertEquals("app2", updated.get(0).appId);
        assertEquals(0, api.unregisterTinyAppHandle("iot1"));
        // A second unregister of the same handle returns 1, because the handle is no longer
        // registered.
        assertEquals(1, api.unregisterTinyAppHandle("iot1"));
    }

    @Test
    public void mealCardPaysThroughTheCardTerminal() {
        UsbDevice reader = UsbPrinter.plugIn(app(), 0x2303, 0xFF, true);
        CardTerminal terminal = new CardTerminal();
        // The terminal is attached under the plugged-in device's name, so the serial prober finds
        // it there.
        UsbSerialProber.attach(reader.getDeviceName(), terminal);
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567002");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        PayMethod card = new PayMethod();
        card.name = "餐卡支付";
        // The card is charged the order's unpaid amount, 6.00.
        card.price = OrderManager.get().getOrder().getUnpaidPrice();
        PayActivity pay = open(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("EXTRACT_PAYMETHOD", card));
        waitFor(() -> stub.orders.size() == 1);
        // The terminal receives the amount in cents: 6.00 becomes 600.
        assertEquals(600, terminal.paidAmount);
        assertEquals("支付成功", text(pay, R.id.tv_pay_result));
        JsonObject paid = stub.orders.get(0).getAsJsonArray("order_pay").get(0).getAsJsonObject();
        assertEquals("餐卡支付", paid.get("name").getAsString());
        // The card payment number on the synced pay entry is 16 characters long.
        assertEquals(16, paid.get("pay_no").getAsString().length());
    }

    @Test
    public void errorEntriesReachTheLogService() {
        // The committed entry reaches the log service with its cause, the device serial number and
        // the throwable's message among its args.
        ErrorRecorder.get().commit("LastBreath", "boom", new IllegalStateException("bad state"));
        waitFor(() -> stub.logs.size() == 1);
        assertEquals("LastBreath", stub.logs.get(0).get("cause").getAsString());
        assertEquals("T2SN00001", stub.logs.get(0).get("sn").getAsString());
        assertTrue(stub.logs.get(0).get("args").toString().contains("bad state"));
    }
}
