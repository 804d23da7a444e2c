/*
 * Runs the QR-code checkout screen that opens when the shop config sets the hsh flag.
 * hshShopping() turns the flag on, logs in, opens the screen and waits for the product pool to
 * load. payQrcode() follows one payment to its end: the order is pre-created, the stub marks it
 * paid only after the app has polled its status once, and then the success dialog, the emptied
 * cart, the synced pay entry and the printed receipt are checked.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.view.activity.HintActivity;
import com.ke51.selservice.view.activity.ShoppingHshActivity;
import com.ke51.selservice.view.dialog.AlertDialog;
import com.ke51.selservice.view.dialog.HshOrderQrcodeDialog;
import com.ke51.selservice.view.dialog.HshOrderSucDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class HshTest extends AppTestBase {

    private ShoppingHshActivity hshShopping() {
        stub.set("shop_conf", "hsh_shop_enable", "Y");
        HintActivity hint = login();
        click(hint, R.id.tv_start);
        ShoppingHshActivity hsh = next(hint, ShoppingHshActivity.class);
        // The screen is handed back only after the product pool reports it has loaded, so later
        // scans can be looked up.
        waitFor(() -> ProPoolSuper.get().isLoaded());
        return hsh;
    }

    /** The customer pays the QR code on the dialog; the app notices on its next poll. */
    private JsonObject payQrcode(Dialog qr) {
        assertTrue(qr instanceof HshOrderQrcodeDialog);
        // Drops the leading currency sign and keeps the amount, for example "22.00" from "￥22.00".
        String shown = text(qr, R.id.tv_price).substring(1);
        waitFor(() -> stub.requests.contains("/v2/Ext/Hsh/preCreateOrder"));
        String no = OrderManager.get().getOrder().getNo();
        // The payment is marked only after at least one status query, so the app has to notice it
        // on a later poll.
        waitFor(() -> stub.count("/v2/Ext/Hsh/queryOrderStatus") >= 1, 500);
        stub.payHshOrder(no);
        waitFor(() -> stub.orders.size() == 1, 500);
        Dialog suc = ShadowDialog.getLatestDialog();
        assertTrue(suc instanceof HshOrderSucDialog);
        assertEquals("实付：￥" + shown, text(suc, R.id.tv_real_price));
        // A paid order leaves the cart empty.
        assertTrue(OrderManager.get().getOrder().prolist.isEmpty());
        // the synced order holds the QR payment, one 支付 entry of the amount shown
        JsonObject order = stub.orders.get(0);
        assertEquals(shown, DecimalUtil.format(order.getAsJsonObject("order_info").get("price").getAsFloat()));
        List<JsonObject> pays = new ArrayList<>();
        for (JsonElement pay : order.getAsJsonArray("order_pay")) {
            // Only entries of type 支付 are counted; any other entries are left out.
            if (pay.getAsJsonObject().get("type").getAsString().equals("支付")) pays.add(pay.getAsJsonObject());
        }
        assertEquals(1, pays.size());
        assertEquals(shown, DecimalUtil.format(pays.get(0).get("price").getAsFloat()));
        // The pay number is the order number with H in front.
        assertEquals("H" + no, pays.get(0).get("pay_no").getAsString());
        waitFor(() -> innerPrinted().contains("扫码支付"));
        return order;
    }

    @Test
    public void qrcodeOrderIsPaidAndFinished() {
        ShoppingHshActivity hsh = hshShopping();
        click(hsh, R.id.tv_pay);
        // Paying with an empty cart is refused with a toast.
        assertEquals("请先录入商品", lastToast());
        // milk at its special price 3, biscuits, bread at its price plan's 4
        scan(hsh, "6901234567005");
        scan(hsh, "6901234567005");
        scan(hsh, "6901234567007");
        scan(hsh, "6901234567004");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 3);
        click(hsh, R.id.tv_pay);
        // Milk twice at 3.00, biscuits 12.00 and bread 4.00: 6 + 12 + 4 = 22.00.
        assertEquals("￥22.00", text(ShadowDialog.getLatestDialog(), R.id.tv_price));
        JsonObject order = payQrcode(ShadowDialog.getLatestDialog());
        // Original price: milk 2 × 4.00, biscuits 12.00 and bread 5.00, which is 25.00.
        assertEquals(25f, order.getAsJsonObject("order_info").get("original_price").getAsFloat(), 0.001f);
        assertEquals(3, order.getAsJsonArray("order_pro").size());
    }

    @Test
    public void stashedOrderReplacesTheCartAndOpensThePayment() {
        ShoppingHshActivity hsh = hshShopping();
        // An unknown stash code gives a not-found toast.
        scan(hsh, "STASH_404");
        waitForToast("找不到该笔订单");
        scan(hsh, "6901234567003");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        // Scanning a stash code while the cart holds a line asks for confirmation; once confirmed,
        // the stashed order's two lines take the place of the scanned one.
        scan(hsh, "STASH_001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_alert));
        assertEquals(2, OrderManager.get().getOrder().prolist.size());
        JsonObject order = payQrcode(ShadowDialog.getLatestDialog());
        assertEquals(2, order.getAsJsonArray("order_pro").size());
    }
}
