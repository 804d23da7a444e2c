/*
 * Follows an order after payment: it is synced to the server, reported for member points and to
 * the device service, printed, and kept in the offline order table until the server has taken it.
 * memberLogin puts a member into the order straight from the stub's member record, without going
 * through the dialog.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import android.content.Intent;


public class OrderFlowTest extends AppTestBase {

    private void memberLogin(String vipNo) {
        OrderManager.get().getOrder().loginMember(new Gson().fromJson(stub.member(vipNo), Member.class));
    }

    @Test
    public void finishedOrderIsSyncedReportedForPointsAndPrinted() {
        ShoppingActivity shop = shopping();
        // A serial number is taken before the order; after the order, the next call must give
        // exactly serial + 1.
        int serial = ShopConfUtils.get().createSerialNo();
        scan(shop, "6901234567007");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        memberLogin("V0001");
        PayActivity pay = checkout(shop, R.id.iv_scan_pay);
        scan(pay, "134567890123456789");
        waitFor(() -> stub.orders.size() == 1);
        JsonObject order = stub.orders.get(0);
        assertEquals("V0001", order.getAsJsonObject("vip_info").get("vip_no").getAsString());
        // biscuits 12.00 at the member's 90%
        assertEquals(10.8f, order.getAsJsonObject("order_info").get("price").getAsFloat(), 0.001f);
        assertEquals(12f, order.getAsJsonObject("order_info").get("original_price").getAsFloat(), 0.001f);
        waitFor(() -> stub.requests.contains("/api/Vip/vipPayResult"));
        // After the points report, the stub's member record shows a bonus of 20.
        assertEquals(20, stub.member("V0001").get("bonus").getAsInt());
        waitFor(() -> DaoManager.get().getOfflineOrderDao().queryAll().isEmpty());
        assertEquals(serial + 1, ShopConfUtils.get().createSerialNo());
        // no USB printer chosen: the receipt goes to the built-in printer
        waitFor(() -> innerPrinted().contains("会员：V0001"));
    }

    @Test
    public void anOrderTheServerDidNotTakeIsSentAgain() throws Exception {
        // The sync endpoint is down, so the paid order stays in the offline table.
        stub.down.add("/FastApi/synchroOrder");
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567002");
        scan(pay, "134567890123456789");
        waitFor(() -> stub.requests.contains("/FastApi/synchroOrder"));
        // The payment itself still goes through while the sync fails.
        waitFor(() -> !stub.payments.isEmpty());
        assertEquals(1, DaoManager.get().getOfflineOrderDao().queryAll().size());
        // With the endpoint up again, the next sync attempt can succeed.
        stub.down.clear();
        // the next shopping screen's sync timer sends it
        open(ShoppingActivity.class, new Intent(app(), ShoppingActivity.class));
        waitFor(() -> stub.orders.size() == 1);
        waitFor(() -> DaoManager.get().getOfflineOrderDao().queryAll().isEmpty());
    }

    @Test
    public void deviceIsReportedAliveAndEachSyncedOrderToo() {
        ShoppingActivity shop = shopping();
        waitFor(() -> stub.dmpReports.size() == 1);
        assertTrue(stub.dmpReports.get(0).toString().contains("isAlive"));
        // an expired token makes the device register again before the order report
        stub.expireTokens();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567002");
        scan(pay, "134567890123456789");
        waitFor(() -> stub.dmpReports.size() == 2);
        String report = stub.dmpReports.get(1).toString();
        assertTrue(report.contains(stub.orders.get(0).getAsJsonObject("order_info").get("no").getAsString()));
        // Two registrations in all: the one at start and the one forced by the expired token.
        assertEquals(2, stub.count("/autoRegist"));
    }
}
