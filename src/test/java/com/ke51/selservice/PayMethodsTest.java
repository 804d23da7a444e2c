/*
 * Drives checkout through each payment route of the shopping screen and checks what reaches the
 * stub. The routes are face pay with the Zoloz package and ali_face_init settings, face pay
 * through SunmiPaymentApp, member balance pay, and direct payment-code pay. Each test starts from
 * shopping(), adds goods with scan or checkout, then polls with waitFor, because payment finishes
 * asynchronously. The assertions then read the order the stub recorded: its pay name, its pay
 * amounts and the requests the app sent.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.alipay.iot.sdk.APIManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.stub.SunmiPaymentApp;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class PayMethodsTest extends AppTestBase {

    @Test
    public void alipayFacePayRunsThroughZoloz() {
        // Before the shopping screen opens, the stub's login reply is given merchantId, partnerId
        // and appId under ali_face_init, so face pay has its ids when the app reads them.
        Map<String, String> face = new HashMap<>();
        face.put("merchantId", "M1");
        face.put("partnerId", "P1");
        face.put("appId", "A1");
        stub.set("login", "ali_face_init", face);
        // Registering a package named com.alipay.zoloz.smile with Robolectric's package manager
        // makes the app find the face-pay app installed.
        PackageInfo smile = new PackageInfo();
        smile.packageName = "com.alipay.zoloz.smile";
        shadowOf(app().getPackageManager()).installPackage(smile);
        ShoppingActivity shop = shopping();
        checkout(shop, R.id.iv_face_pay, "6901234567002");
        // Payment is asynchronous, so the test polls until the stub has exactly one order before
        // reading it.
        waitFor(() -> stub.orders.size() == 1);
        assertEquals("支付宝支付", payName(stub.orders.get(0)));
        // The pay name alone would not show which route ran; the request to
        // /alipay/smilePayInitialize shows that the Zoloz initialisation was called.
        assertTrue(stub.requests.contains("/alipay/smilePayInitialize"));
    }

    @Test
    public void sunmiFacePayResultReachesGather() {
        // SunmiPaymentApp is installed into the application, and its lastRequest field lets the
        // test see what the app sent for payment.
        SunmiPaymentApp sunmi = SunmiPaymentApp.install((Application) app());
        ShoppingActivity shop = shopping();
        checkout(shop, R.id.iv_face_pay, "6901234567002", "6901234567001");
        waitFor(() -> stub.orders.size() == 1);
        // The two items gather as a pay price of 8, yet the request carries amount 800, so the
        // amount is handed over as a whole number a hundred times the price.
        assertTrue(sunmi.lastRequest.contains("\"amount\":800"));
        assertEquals("微信刷脸支付", payName(stub.orders.get(0)));
        assertEquals(8f, stub.orders.get(0).getAsJsonArray("order_pay").get(0).getAsJsonObject().get("price").getAsFloat(), 0.001f);
    }

    @Test
    public void memberBalancePaysAndNeedsAMemberWithEnoughBalance() {
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567002");
        // Waiting for the line makes sure the scan was processed before pay is tapped.
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        click(shop, R.id.tv_pay);
        // ll_member_pay is the member-pay choice in the dialog that tv_pay opens, which
        // getLatestDialog returns.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_member_pay));
        // no member yet: the member dialog opens
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_code)).setText("V0002");
        // Confirming the code V0002 logs that member in asynchronously, so the test waits on
        // isLogined before paying again.
        click(login.findViewById(R.id.tv_confirm));
        waitFor(() -> OrderManager.get().getOrder().isLogined());
        click(shop, R.id.tv_pay);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_member_pay));
        // With V0002 logged in, member pay now goes on to PayActivity, where the balance check
        // fails and the result text becomes 余额不足.
        PayActivity pay = next(shop, PayActivity.class);
        waitFor(() -> "余额不足".equals(text(pay, R.id.tv_pay_result)));

        OrderManager.get().getOrder().logoutMember();
        // The member is swapped on the order directly, without the dialog: V0001's record is read
        // from the stub and parsed into Member with Gson.
        OrderManager.get().getOrder().loginMember(new Gson().fromJson(stub.member("V0001"), Member.class));
        click(shop, R.id.tv_pay);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_member_pay));
        next(shop, PayActivity.class);
        waitFor(() -> stub.orders.size() == 1);
        assertEquals("余额支付", payName(stub.orders.get(0)));
        // crisps at the member's 90%
        assertEquals("94.60", stub.member("V0001").get("wallet").getAsString());

        // the next customer is no member: member pay asks for one, not for the last member's wallet
        OrderManager.get().getOrder().logoutMember();
        scan(shop, "6901234567002");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        click(shop, R.id.tv_pay);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_member_pay));
        // After logout, member pay shows the code dialog again (et_code is present), and
        // peekNextStartedActivity being null shows no PayActivity was started.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_code) != null);
        assertNull(shadowOf(shop).peekNextStartedActivity());
    }

    @Test
    public void directQrcodePaySignsThePaymentCode() {
        // Setting direct_qrcode_pay to 是 in the stub's shop_conf turns on direct payment-code pay
        // for this test only.
        stub.set("shop_conf", "direct_qrcode_pay", "是");
        ShoppingActivity shop = shopping();
        PayActivity pay = checkout(shop, R.id.iv_scan_pay, "6901234567002");
        // The payment code is scanned inside PayActivity, not the shopping screen.
        scan(pay, "281234567890123459");
        waitFor(() -> stub.orders.size() == 1);
        // Only one payment is made, so the first value of stub.payments is this one.
        JsonObject payment = stub.payments.values().iterator().next();
        assertTrue(payment.get("ali_pay_sign").getAsString().length() > 0);
        // a direct payment is not reported to the data driver
        assertTrue(APIManager.getInstance().getDataDriverAPI().getReports().stream().noneMatch(r -> r.contains("281234567890123459")));
    }
}
