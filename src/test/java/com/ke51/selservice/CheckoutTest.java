/*
 * Covers paying from the payment screen: a scanned payment code is sent to the stubbed server, the
 * order is synced, and the outcome is shown in tv_pay_result. checkout() fills the cart and opens
 * PayActivity, and scan() feeds the payment code. The tests check what the stub recorded (orders,
 * requests and call counts) more than the app's own state.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.alipay.iot.sdk.APIManager;
import com.google.gson.JsonObject;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CheckoutTest extends AppTestBase {

    @Test
    public void paymentCodePaysAndARefusalCanBeRetried() {
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567001", "6901234567002");
        // This code is refused with an invalid-code message, and the screen still takes the next
        // scan.
        scan(pay, "6212345678901234567");
        waitFor(() -> "无效的付款码".equals(text(pay, R.id.tv_pay_result)));
        scan(pay, "134567890123456789");
        waitFor(() -> stub.orders.size() == 1);
        waitFor(() -> "支付成功".equals(text(pay, R.id.tv_pay_result)));
        JsonObject order = stub.orders.get(0);
        // The synced order carries the cart's total of 8.00 for its two lines.
        assertEquals(8f, info(order).get("price").getAsFloat(), 0.001f);
        assertEquals("微信支付", payName(order));
        assertEquals(2, order.getAsJsonArray("order_pro").size());
        // The offline copy of the order is gone once the server has taken it.
        waitFor(() -> DaoManager.get().getOfflineOrderDao().queryAll().isEmpty());

        // the next customer's code waits for a password: the app asks again until paid
        PayActivity pay2 = checkout(shop, R.id.iv_scan_pay, "6901234567003");
        // This code leads to a wait for the customer's password; the second order is synced only
        // once it is paid.
        scan(pay2, "281234567890123450");
        waitFor(() -> "等待顾客输入密码".equals(text(pay2, R.id.tv_pay_result)));
        waitFor(() -> stub.orders.size() == 2, 500);
        assertEquals("支付宝支付", payName(stub.orders.get(1)));
        // an Alipay payment is reported to the IoT data driver
        assertTrue(APIManager.getInstance().getDataDriverAPI().getReports().contains("TransactionDataTypeQrCode:281234567890123450"));
    }

    @Test
    public void aPayScreenWithoutAMethodOrClosedStopsPaying() throws Exception {
        // Opened without a pay method extra, the screen closes itself with a data-error toast.
        PayActivity none = open(PayActivity.class, new Intent(app(), PayActivity.class));
        assertTrue(none.isFinishing());
        assertEquals("支付数据错误", lastToast());
        // the server is down: the payment is sent again every 3 s until the screen closes
        stub.down.add("/FastApi/offlinePay");
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567002");
        scan(pay, "134567890123456789");
        // Two sends have happened before the screen is finished.
        waitFor(() -> stub.count("/FastApi/offlinePay") == 2, 500);
        pay.finish();
        Thread.sleep(500);
        // Ten seconds of moved time would cover three more 3 s resends, yet the count stays at 2,
        // so closing the screen stops the loop. The real sleeps let background threads settle
        // before and after the clock moves.
        advance(10_000);
        Thread.sleep(500);
        assertEquals(2, stub.count("/FastApi/offlinePay"));
    }

    @Test
    public void payServiceV2QueriesAPendingPayment() {
        // The shop config flag makes a pending payment be checked through /api/Pay/getOrder.
        stub.set("shop_config_list", "pay_service_v2", "是");
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567002");
        scan(pay, "131234567890123450");
        waitFor(() -> "等待顾客输入密码".equals(text(pay, R.id.tv_pay_result)));
        waitFor(() -> stub.orders.size() == 1, 500);
        assertEquals("微信支付", payName(stub.orders.get(0)));
        assertTrue(stub.requests.contains("/api/Pay/getOrder"));
    }
}
