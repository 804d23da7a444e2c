/*
 * Wipes the locally cached shop data and rebuilds it from the server. The steps run in a fixed
 * order: clear the database, product pool and OSD state, fetch and save the shop configuration
 * list, reconnect the echo websocket, refresh promotions in-line, then load the shop settings.
 * Those settings supply the cash-register IP used to set up the OSD display. Every request is made
 * with a blocking execute(), so exec has to run off the main thread.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;
import android.util.Log;

import com.ke51.selservice.database.DatabaseHelper;
import com.ke51.selservice.hardware.osd.OsdManager;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.GetConfResult;
import com.ke51.selservice.net.http.result.ShopConfListResult;
import com.ke51.selservice.net.websocket.EchoWebSocketManager;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.HashMap;

public class InitShopDataBaseTask extends Task {

    public InitShopDataBaseTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void exec() throws Exception {

        init();
        HashMap<String, String> map = new HashMap<>();
        ShopConfListResult listResult = HttpManager.getTp5Api().getShopConfigList(map).execute().body();

        if (listResult == null || listResult.result == null || listResult.result.current == null) {
            error("获取店铺配置失败");
        }
        if (!listResult.isSucceed()) {
            error(listResult);
        }
        ShopConfUtils.get().saveShopConfList(listResult.result.current);
        // Disconnecting before connecting makes the socket reopen even if a connection was already
        // live when the configuration changed.
        EchoWebSocketManager.get().disconnect();
        EchoWebSocketManager.get().connect();
        EchoWebSocketManager.get().setDefAirfone();

        ProPoolSuper.setEmpty();

        // The promotion refresh runs in-line through exec() and is not queued, so its onComplete
        // fires on this thread before initShopSetConfig starts. A failed refresh is passed on
        // through this task's error with the refresh's own message.
        new RefreshPromotionTask() {
            @Override
            public void onComplete(boolean succeed, String errMsg) throws Exception {
                if (!succeed) {
                    error(errMsg);
                }
            }
        }.exec();

        initShopSetConfig();
    }


    private void initShopSetConfig() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // Shop settings are requested only after the configuration list and promotions have been
        // handled. The saved result is what initOSD reads its cash_ip from.
        GetConfResult result = HttpManager.getTp5Api().getShopSetConfig(map).execute().body();
        if (result == null || result.result == null) {
            error("获取配置失败：接口超时");
        }
        if (!result.isSucceed()) {
            error(result);
        }

        ShopConfUtils.get().saveSetConfig(result.result);

        initOSD(result.result.cash_ip);
    }


    private void initOSD(String ip) {

        // A null or empty cash_ip skips the OSD set-up entirely, so the display stays in the state
        // init() cleared it to.
        if (!TextUtils.isEmpty(ip)) {
            OsdManager.get().setIP(ip);
            boolean inited = OsdManager.get().init();
            Log.i("OSD  ", "init: " + inited);
            if (inited) {
                // The line count is set only when init reports success, and both outcomes are
                // logged under the OSD tag.
                boolean lineNumSet = OsdManager.get().setLineNum(16);
                Log.i("OSD  ", "setLineNum: " + lineNumSet);
            }
        }
    }

    private void init() {
        DatabaseHelper.setEmpty();
        ProPoolSuper.setEmpty();
        OsdManager.get().setEmpty();

        // The cached category list and promotion version id are blanked so that values from the
        // previous shop data are not reused.
        SPUtils.put("SP_CATE_LIST", "");
        SPUtils.put("SP_PROMOTION_VER_ID", "");
    }

}
