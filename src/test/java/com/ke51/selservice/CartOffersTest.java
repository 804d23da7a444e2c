/*
 * Drives the shopping screen through scans and the code dialog to check how promotions, member
 * login and coupons change the order's totals. Each test starts from shopping(), scans bar codes,
 * then reads the current order from OrderManager and what the stubbed server recorded. The enter
 * helper depends on call order: the control must open its dialog before the latest dialog is
 * fetched, and the hint is tapped before the code is typed and confirmed.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartOffersTest extends AppTestBase {

    /**
     * Looked up on every call, so each check reads whatever order OrderManager holds at that
     * moment, including after a logout or a coupon change.
     */
    private static Order order() {
        return OrderManager.get().getOrder();
    }

    /** Types a code into the code dialog that the control opens, and confirms it. */
    private static Dialog enter(ShoppingActivity shop, int control, String code) {
        click(shop, control);
        // The dialog is taken as the latest one shown, so the click above must open it; otherwise
        // an older dialog would be filled in.
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.tv_hint));
        ((EditText) d.findViewById(R.id.et_code)).setText(code);
        click(d.findViewById(R.id.tv_confirm));
        // Returned so a caller can check whether the dialog stayed open, as when an empty code is
        // refused.
        return d;
    }

    private static void scanAll(ShoppingActivity shop, String... codes) {
        for (String c : codes) scan(shop, c);
        // Scans are handled asynchronously, so this waits until the cart holds at least as many
        // lines as codes were scanned.
        waitFor(() -> order().prolist.size() >= codes.length);
    }

    @Test
    public void promotionsApplyToTheirLinesAndPersist() {
        ShoppingActivity shop = shopping();
        scanAll(shop, "6901234567003", "6901234567005", "6901234567007", "6901234567007", "6901234567004");
        // yogurt 8.00 at 80%, milk special 3.00, second biscuit box half price, bread on its plan at 4.00
        assertEquals(6.4f + 3f + 12f + 6f + 4f, order().getTotalRealPrice(), 0.001f);
        // Original prices are yogurt 8, milk 4, two biscuit boxes 24 and bread 5, so 41.00 against
        // the 31.40 paid.
        assertEquals(8f + 4f + 24f + 5f, order().getTotalPrice(), 0.001f);
        // The discount is the gap between the two totals: 41.00 − 31.40 = 9.60.
        assertEquals(order().getTotalPrice() - order().getTotalRealPrice(), order().getDiscountsPrice(), 0.001f);
        // The synced promotions and price plans are checked by count in the local database: four
        // promotions and one plan.
        assertEquals(4, DaoManager.get().getPromotionDao().queryAll().size());
        assertEquals(1, DaoManager.get().getPromotionPlanDao().getPromotionPlanList().size());
        // read back from SQLite, the yogurt's promotion still covers the yogurt
        OrderPro yogurt = order().prolist.stream().filter(p -> p.name.equals("酸奶")).findFirst().get();
        // Promotion 31 must be among the stored rows, and its isOnSale must still accept the
        // yogurt line after the row is read back.
        assertTrue(DaoManager.get().getPromotionDao().queryAll().stream().anyMatch(b -> b.id.equals("31") && b.isOnSale(yogurt)));
    }

    @Test
    public void memberLogsInWithMemberPricesAndOut() {
        ShoppingActivity shop = shopping();
        scanAll(shop, "6901234567001", "6901234567002");
        // Logs the member in by phone number through the member dialog.
        enter(shop, R.id.ll_member, "13800138000");
        waitFor(() -> order().isLogined());
        // The shown number is masked, keeping the first three and the last four digits.
        assertEquals("138****8000", text(shop, R.id.tv_member_tel));
        assertTrue(shop.findViewById(R.id.ll_member).isSelected());
        // member price 1.50 for the water, then the member discount of 90% on each line
        assertEquals(1.35f + 5.4f, order().getTotalRealPrice(), 0.001f);
        // Tapping the member control while a member is logged in logs them out instead of opening
        // the dialog.
        click(shop, R.id.ll_member);
        assertFalse(order().isLogined());
        // Without the member, the list prices come back: 8.00 in all.
        assertEquals(8f, order().getTotalRealPrice(), 0.001f);
        assertEquals("登录会员", text(shop, R.id.tv_member_tel));
        // An unknown phone number is refused with a toast.
        enter(shop, R.id.ll_member, "13700000000");
        waitForToast("会员不存在");
    }

    @Test
    public void bestCouponIsAddedAndRemovedOnTap() {
        ShoppingActivity shop = shopping();
        scanAll(shop, "6901234567007");
        // An empty code is refused with a toast, and the dialog stays open.
        Dialog d = enter(shop, R.id.ll_coupon, "");
        assertEquals("请先输入券码", lastToast());
        assertTrue(d.isShowing());
        // A coupon that has already been used is refused.
        enter(shop, R.id.ll_coupon, "SV1002");
        waitForToast("优惠券不可用：该券已使用");
        enter(shop, R.id.ll_coupon, "SV1001");
        waitForToast("已添加优惠券：满10减3元券");
        PayMethod coupon = order().getCouponPayMethod();
        assertEquals("SV1001", coupon.card_no);
        // The coupon is held as a pay method, so it lowers the unpaid amount: 12.00 − 3.00 = 9.00.
        assertEquals(9f, order().getUnpaidPrice(), 0.001f);
        assertEquals("满10减3元券￥3.00", text(shop, R.id.tv_coupon));
        assertTrue(shop.findViewById(R.id.ll_coupon).isSelected());
        // A second tap on the control removes the coupon and brings the unpaid amount back to
        // 12.00.
        click(shop, R.id.ll_coupon);
        assertNull(order().getCouponPayMethod());
        assertEquals(12f, order().getUnpaidPrice(), 0.001f);
        assertEquals("使用优惠券", text(shop, R.id.tv_coupon));
        assertFalse(shop.findViewById(R.id.ll_coupon).isSelected());
        // the network fails while the coupon is verified: the payment is not asked for
        enter(shop, R.id.ll_coupon, "SV1001");
        waitForToast("已添加优惠券：满10减3元券");
        // The coupon is verified again when paying, and the cut endpoint makes that call fail.
        stub.cut.add("/api/CouponV2/verifyCouponByNoCpt");
        PayActivity pay = checkout(shop, R.id.iv_scan_pay);
        scan(pay, "134567890123456789");
        waitFor(() -> text(pay, R.id.tv_pay_result).startsWith("核销优惠券失败"));
        // Time is moved on a second so that any delayed call would have run, yet the offline
        // payment must still not have been requested.
        advance(1000);
        assertFalse(stub.requests.contains("/FastApi/offlinePay"));
    }

    @Test
    public void memberDiscountGivesWayToAStrongerPromotionAndKeepsTheMarkdown() {
        ShoppingActivity shop = shopping();
        // Here the member logs in before anything is scanned.
        enter(shop, R.id.ll_member, "V0001");
        waitFor(() -> order().isLogined());
        scanAll(shop, "6901234567005", "6901234567004");
        // milk: the special price 3.00 beats the member's 90%; bread: plan price 4.00, then 90%
        assertEquals(3f + 3.6f, order().getTotalRealPrice(), 0.001f);
        // With no coupon or payment yet, the unpaid amount equals the real total of 6.60.
        assertEquals(order().getTotalRealPrice(), order().getUnpaidPrice(), 0.001f);
    }
}
