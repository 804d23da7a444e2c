/*
 * Drives the shopping screen. It covers loading and caching the product catalogue, adding lines by
 * bar code, item number, scale label and typed code, editing cart rows, leaving with the login
 * password, and reacting to pushed version changes. The helpers read the current order from
 * OrderManager, and row finds a rendered cart row. Most checks sit behind waitFor because
 * scanning, loading and pushes finish asynchronously.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.view.activity.LoginActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ShoppingTest extends AppTestBase {

    private static Order order() {
        return OrderManager.get().getOrder();
    }

    /**
     * Sums across lines because a product can be added more than once; gift lines are skipped so a
     * free item does not count.
     */
    private static float qty(String name) {
        float n = 0;
        for (OrderPro p : order().prolist) if (p.name.equals(name) && !p.isGift()) n += p.num;
        return n;
    }

    /**
     * Returns the first line with that name, gift lines included, or null when none has it.
     */
    private static OrderPro line(String name) {
        for (OrderPro p : order().prolist) if (p.name.equals(name)) return p;
        return null;
    }

    @Test
    public void catalogueLoadsAndIsCached() {
        ShoppingActivity shop = shopping();
        assertEquals("SIGN：100", text(shop, R.id.tv_pro_list_ver));
        // One row in the product JSON table shows that the catalogue was stored locally.
        assertEquals(1, DaoManager.get().getProductJsonDao().queryAll().size());
        assertTrue(stub.requests.contains("/api/ProductV2/multiBarCodeProductRelationList"));
        // The page requests so far are counted, so that later checks can show the reload fetched
        // once more and the cached start fetched nothing.
        int pages = stub.count("/api/Product/getProductList");
        // the reload button asks first, then downloads again
        click(shop, R.id.ll_load_pro_list);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_alert));
        waitFor(() -> stub.count("/api/Product/getProductList") == pages + 1);
        waitFor(() -> ProPoolSuper.get().isLoaded());
        // the next screen finds the version unchanged and reads the pages from SQLite
        ProPoolSuper.setEmpty();
        open(ShoppingActivity.class, new Intent(app(), ShoppingActivity.class));
        waitFor(() -> ProPoolSuper.get().isLoaded());
        // Still pages + 1: the new screen read the pages from SQLite, not from the server.
        assertEquals(pages + 1, stub.count("/api/Product/getProductList"));
    }

    @Test
    public void codesAddLinesAndUnknownCodesAreRefused() {
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567001");   // bar code
        scan(shop, "1002");            // item no.
        scan(shop, "6909999999001");   // second bar code of the water
        scan(shop, "2000001012505");   // scale label: 12.50 of apples at 10.00
        click(shop, R.id.tv_input_code);   // typed in: item no. of the bread
        Dialog typed = ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.et_code)).setText("1004");
        click(typed.findViewById(R.id.tv_confirm));
        // Five codes give four lines, because the water's second bar code adds to its line.
        waitFor(() -> order().prolist.size() == 4);
        assertEquals(2f, line("矿泉水").num, 0.001f);
        assertEquals(1.25f, line("苹果").num, 0.001f);
        // The count is 2 waters, the item 1002, the bread and the apples as one piece, which makes
        // 5, though the apples weigh 1.25.
        assertEquals("共5件商品", text(shop, R.id.tv_count));
        scan(shop, "6900000000000");
        waitForToast("未找到商品，请检查条码是否正确：6900000000000");
        // The unknown code adds nothing.
        assertEquals(4, order().prolist.size());
        // an 18-digit scale label, check digit 0: 16.00 for 0.800 kg, which is 1.6 jin
        scan(shop, "200000101600008000");
        // 1.25 from the first label plus 1.6 from this one makes 2.85.
        waitFor(() -> Math.abs(qty("苹果") - 2.85f) < 0.001f);
    }

    @Test
    public void cartRowsEditQuantitiesAndTheCartClears() {
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567001");
        scan(shop, "6901234567002");
        waitFor(() -> order().prolist.size() == 2);
        RecyclerView rv = shop.findViewById(R.id.rv_pros);
        rv.measure(0, 0);
        // Measuring and laying the list out at 1280×800 makes it create child rows that can be
        // found and clicked.
        rv.layout(0, 0, 1280, 800);
        View water = row(rv, "矿泉水");
        click(water.findViewById(R.id.item_iv_add));
        assertEquals(2f, line("矿泉水").num, 0.001f);
        click(water.findViewById(R.id.item_iv_minus));
        assertEquals(1f, line("矿泉水").num, 0.001f);
        // a quantity typed in; zero is refused and the dialog stays
        click(row(rv, "薯片").findViewById(R.id.item_tv_num));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("0");
        click(d.findViewById(R.id.tv_confirm));
        assertEquals("错误的数量", lastToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_value)).setText("3");
        click(d.findViewById(R.id.tv_confirm));
        // three bags: two of them earn the gift of a chewing gum at no charge
        assertEquals(3f, qty("薯片"), 0.001f);
        assertTrue(line("口香糖").isGift());
        // The gift line adds nothing to the 20.00 total, which is also the unpaid amount.
        assertEquals("20.00", text(shop, R.id.tv_price));
        assertEquals(20f, order().getUnpaidPrice(), 0.001f);
        rv.measure(0, 0);
        // The list is laid out again because the gift line changed its rows.
        rv.layout(0, 0, 1280, 800);
        click(row(rv, "矿泉水").findViewById(R.id.item_iv_close));
        assertNull(line("矿泉水"));
        click(shop, R.id.tv_cancel_pay);
        // Cancel empties the order, and tv_pay is disabled for the empty cart.
        assertTrue(order().prolist.isEmpty());
        assertFalse(shop.findViewById(R.id.tv_pay).isEnabled());
    }

    private static View row(RecyclerView rv, String name) {
        // Pending main-looper work runs first so the list shows the latest lines. Names are
        // matched with endsWith, which allows text before the name in the view.
        ShadowLooper.idleMainLooper();
        rv.measure(0, 0);
        rv.layout(0, 0, 1280, 800);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.item_tv_pro_name)).getText().toString().endsWith(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void exitNeedsTheLoginPassword() {
        ShoppingActivity shop = shopping();
        shop.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("bad");
        click(d.findViewById(R.id.tv_confirm));
        assertEquals("密码错误", lastToast());
        shop.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("123456");
        click(d.findViewById(R.id.tv_confirm));
        // The next activity starts asynchronously, so the test waits for one before checking that
        // it is LoginActivity.
        waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        next(shop, LoginActivity.class);
    }

    @Test
    public void pushedVersionChangesRefetchProductsAndPromotions() {
        ShoppingActivity shop = shopping();
        stub.changePrice("6901234567002", "7.00");
        stub.bumpPromotionVersion();
        // push returns a boolean, so waitFor retries the proEditNotify push until it returns true.
        waitFor(() -> stub.push("proEditNotify"));
        // The catalogue version moves from 100 to 101, and the promotion version to 201.
        waitFor(() -> "SIGN：101".equals(text(shop, R.id.tv_pro_list_ver)));
        waitFor(() -> "201".equals(ShopConfUtils.get().getPromotionVerId()));
        // the changed product is asked for again when it is scanned
        scan(shop, "6901234567002");
        waitFor(() -> order().prolist.size() == 1);
        // The line takes the new price 7.00, fetched again for this bar code.
        assertEquals(7f, line("薯片").price, 0.001f);
        assertTrue(stub.requests.contains("/api/Product/getProductInfoByBarCode"));
    }
}
