package com.ke51.selservice.view.activity;

import android.os.Bundle;

import com.ke51.selservice.R;
import com.ke51.selservice.utlis.ShopConfUtils;

/**
 * After login: invites the customer to start, then leads to the shopping screen of the shop's
 * mode (Hsh or the plain one), leaving no trace in the back stack.
 */
public class HintActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
        findViewById(R.id.tv_start).setOnClickListener(v -> start());
    }

    private void start() {
        // The shop mode is read on each tap, so a change to the shop config applies to the next
        // start.
        startActivity(ShopConfUtils.get().hshShopEnable() ? ShoppingHshActivity.class : ShoppingActivity.class, true);
    }
}
