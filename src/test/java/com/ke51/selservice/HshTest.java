package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.view.activity.HintActivity;
import com.ke51.selservice.view.activity.ShoppingHshActivity;
import com.ke51.selservice.view.dialog.AlertDialog;
import com.ke51.selservice.view.dialog.HshOrderQrcodeDialog;
import com.ke51.selservice.view.dialog.HshOrderSucDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HshTest extends AppTestBase {

    private ShoppingHshActivity hshShopping() {
        stub.set("shop_conf", "hsh_shop_enable", "Y");
        HintActivity hint = login();
        click(hint, R.id.tv_start);
        ShoppingHshActivity hsh = next(hint, ShoppingHshActivity.class);
        waitFor(() -> ProPoolSuper.get().isLoaded());
        return hsh;
    }

    /** The customer pays the QR code on the dialog; the app notices on its next poll. */
    private JsonObject payQrcode(Dialog qr) {
        assertTrue(qr instanceof HshOrderQrcodeDialog);
        waitFor(() -> stub.requests.contains("/v2/Ext/Hsh/preCreateOrder"));
        String no = OrderManager.get().getOrder().getNo();
        waitFor(() -> stub.count("/v2/Ext/Hsh/queryOrderStatus") >= 1, 500);
        stub.payHshOrder(no);
        waitFor(() -> stub.orders.size() == 1, 500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HshOrderSucDialog);
        assertTrue(OrderManager.get().getOrder().prolist.isEmpty());
        return stub.orders.get(0);
    }

    @Test
    public void qrcodeOrderIsPaidAndFinished() {
        ShoppingHshActivity hsh = hshShopping();
        click(hsh, R.id.tv_pay);
        assertEquals("请先录入商品", lastToast());
        scan(hsh, "6901234567001");
        scan(hsh, "6901234567002");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 2);
        click(hsh, R.id.tv_pay);
        JsonObject order = payQrcode(ShadowDialog.getLatestDialog());
        assertEquals(8f, order.getAsJsonObject("order_info").get("original_price").getAsFloat(), 0.001f);
        assertEquals(2, order.getAsJsonArray("order_pro").size());
    }

    @Test
    public void stashedOrderReplacesTheCartAndOpensThePayment() {
        ShoppingHshActivity hsh = hshShopping();
        scan(hsh, "STASH_404");
        waitForToast("找不到该笔订单");
        scan(hsh, "6901234567003");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        scan(hsh, "STASH_001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_alert));
        assertEquals(2, OrderManager.get().getOrder().prolist.size());
        JsonObject order = payQrcode(ShadowDialog.getLatestDialog());
        assertEquals(2, order.getAsJsonArray("order_pro").size());
    }
}
