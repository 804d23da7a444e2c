/*
 * Checks that a quantity change in the cart is written to the local operation log, then uploaded
 * and removed from the log, once the shop config enables these log kinds.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OpLogTest extends AppTestBase {

    @Test
    public void cartEditsAreLoggedAndUploaded() {
        stub.set("shop_config_list", "able_operate_log", "收银日志,交班日志");
        ShoppingActivity shop = shopping();
        scan(shop, "6901234567001");
        waitFor(() -> OrderManager.get().getOrder().prolist.size() == 1);
        RecyclerView rv = shop.findViewById(R.id.rv_pros);
        // The list is measured and laid out by hand so that its first row view exists and can be
        // tapped.
        rv.measure(0, 0);
        rv.layout(0, 0, 1280, 800);
        click(rv.getChildAt(0).findViewById(R.id.item_tv_num));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("4");
        click(d.findViewById(R.id.tv_confirm));
        // The single edit gives one stored row.
        waitFor(() -> DaoManager.get().getOpLogDao().queryAll().size() == 1);
        // the reporter's timer uploads the stored rows and drops those the server took
        waitFor(() -> stub.opLogs.size() == 1);
        assertTrue(stub.opLogs.get(0).get("operate_detail").getAsString().contains("矿泉水"));
        waitFor(() -> DaoManager.get().getOpLogDao().queryAll().isEmpty());
    }
}
