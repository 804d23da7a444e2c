package com.ke51.selservice.task;

import com.ke51.selservice.App;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.database.dao.OfflineOrderDao;
import com.ke51.selservice.database.table.OfflineOrder;
import com.ke51.selservice.event.DMPOrderEvent;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.PayResult;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.NetCheckUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Timer task that uploads stored offline orders one HTTP request per order and deletes each local
 * row only after its upload succeeds.
 */
public class SyncOrderTimerTask extends TimerTask {

    private volatile boolean mCanceled;
    /**
     * Static, so the guard is shared by every instance; it is set while a pass runs, and a pass
     * lasts until its uploads are answered.
     */
    private static volatile boolean mSyncing = false;

    @Override
    public void run() {
        try {
            // Skips this tick while a previous pass is still running; the flag is then cleared
            // below, so the next tick is free to run.
            if (mSyncing) return;
            if (mCanceled) return;
            sync();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs even after an exception from sync(), so a failed pass never leaves the flag stuck
        // at true.
        mSyncing = false;
    }

    private void sync() throws InterruptedException {
        final OfflineOrderDao dao = DaoManager.get().getOfflineOrderDao();
        ArrayList<OfflineOrder> orders = dao.queryAll();
        if (orders == null || orders.isEmpty()) {
            return;
        } else if (!checkNetwork()) {
            throw new RuntimeException("网络不可用");
        }
        // Set only after the empty and network checks, so an empty queue never marks a pass as
        // running.
        mSyncing = true;
        int size = orders.size();
        final CountDownLatch answered = new CountDownLatch(size);
        for (final OfflineOrder order : orders) {
            if (shouldBreak()) return;
            if (mCanceled) return;
            String content = order.getContent();
            final int id = order.getId();
            HashMap<String, String> map = new HashMap<>();
            map.put("order_list", content);
            HttpManager.getWwjApi().syncOrders(map).enqueue(new CallbackPro<PayResult>() {
                @Override
                public void success(PayResult data) {
                    // Re-reads the row by id so the posted event carries the stored order, then
                    // deletes it; on failure the row stays and is sent again on a later tick.
                    OfflineOrder bean = dao.queryById(id);
                    EventBus.getDefault().post(new DMPOrderEvent(JsonUtil.toJson(bean)));
                    dao.deleteById(id);
                    answered.countDown();
                }
                @Override
                public void failure(ErrorType type, int httpCode) {
                    answered.countDown();
                }
            });
        }
        // The requests are enqueued, so the pass waits up to a minute for their answers before it
        // ends; a cancelled task stops waiting.
        for (int i = 0; i < 60 && !mCanceled; i++) {
            if (answered.await(1, TimeUnit.SECONDS)) break;
        }
    }

    @Override
    public boolean cancel() {
        // Set before super.cancel() so a pass already inside the loop stops at its next order.
        mCanceled = true;
        return super.cancel();
    }

    private boolean checkNetwork() {
        return NetCheckUtils.isNetworkAvailable(App.getContext());
    }

    /**
     * Hook checked before each order; it always returns false here, so only cancel() stops the
     * loop.
     */
    public boolean shouldBreak() {
        return false;
    }

}
