/*
 * Relays each payment result broadcast to every watcher registered with SunmiPayManager, passing
 * the raw "response" extra, which is null when the broadcast has none.
 */
package com.be.sunmipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.be.sunmipay.interf.SunmiPayWatcher;

import java.util.ArrayList;

/**
 * Takes the payment app's result broadcast and hands its JSON to each watcher.
 */
public class SunmiPayReceiver extends BroadcastReceiver {
    public static final String ACTION_RESULT = "sunmi.payment.action.result";
    public static final String EXTRA_RESPONSE = "response";

    @Override
    public void onReceive(Context context, Intent intent) {
        String response = intent.getStringExtra(EXTRA_RESPONSE);
        // Looping over a copy lets a watcher unregister during its own callback.
        for (SunmiPayWatcher watcher : new ArrayList<>(SunmiPayManager.get().getWatcherMap().values())) {
            watcher.onReceive(response);
        }
    }
}
