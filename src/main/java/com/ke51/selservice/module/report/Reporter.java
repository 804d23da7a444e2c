/*
 * Records cashier operations such as drawer opens, item deletes, quantity changes, order clears
 * and logouts as OpLogModel rows, then uploads them in batches. Typed helpers build a detail
 * string and pass it through put. Put does nothing when operation reporting is off in the shop
 * config, and otherwise inserts on a single background thread. The upload timer starts when the
 * singleton is created. It first runs after 10 seconds and then every 2 minutes, sending every
 * stored row and deleting the batch only when the server reports success.
 */
package com.ke51.selservice.module.report;

import android.text.TextUtils;

import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.report.model.OpLogModel;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reporter {

    public static final String TYPE_OPEN_CASH_BOX_MANUAL = "非交易开钱箱";
    public static final String TYPE_OPEN_CASH_BOX_BY_BARCODE_LESS_PRO = "无码商品开钱箱";
    public static final String TYPE_PRO_MODIFY_NUM = "修改商品数量";
    public static final String TYPE_PRO_DEL = "删除商品";
    public static final String TYPE_CASH_BALANCE = "备用金收支";
    public static final String TYPE_CLEAR_ORDER = "整单清空";
    public static final String TYPE_CLEAR_HANGUP_ORDER = "清空挂单";
    public static final String TYPE_DEL_HANGUP_ORDER = "删除挂单";
    public static final String TYPE_CANCEL_PAY = "取消收款";
    public static final String TYPE_ORDER_DISCOUNT = "整单打折";
    public static final String TYPE_HANGUP_ORDER = "挂单";
    public static final String TYPE_LOGOUT = "非交班退出";
    public static final String TYPE_LOGOUT_HANDOVER = "交班退出";
    public static final String TYPE_LOGIN = "登录成功";

    private static Reporter sInstance;
    /**
     * 1000 * 60 * 2 = 120000 ms, so uploads run every two minutes after the first one.
     */
    private static int sIntervalUpload = 1000 * 60 * 2;
    /**
     * A single worker thread keeps inserts in the order they were submitted and keeps database
     * writes off the caller's thread.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private Timer mTimer;

    /**
     * Creates the instance the first time it is called. Creating it also starts the upload timer
     * through the constructor.
     */
    public static Reporter get() {
        if (sInstance == null) {
            sInstance = new Reporter();
        }
        return sInstance;
    }

    private Reporter() {
        initTimer();
    }

    private void initTimer() {
        // Cancels any earlier timer before scheduling a new one, so a second call does not leave
        // two timers uploading the same rows.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread and reads every stored row. When there are none,
                // no request is sent.
                ArrayList<OpLogModel> list = dao().queryAll();
                if (list != null && !list.isEmpty()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("appid", "YOUR_APP_ID");
                    params.put("data", JsonUtil.toJson(list));
                    try {
                        // Makes a blocking call on the timer thread, so the next scheduled run
                        // waits until this request returns.
                        BaseResult result = HttpManager.getTp5Api().uploadOperateLog(params).execute().body();
                        // rows the server took are dropped; the others wait for the next run
                        if (result != null && result.isSucceed()) {
                            // Deletes only the rows that were read and sent. Rows inserted while
                            // the request was in flight stay for the next run.
                            dao().delete(list);
                        }
                    } catch (Exception e) {
                        // On a network or parse error nothing is deleted, so the whole batch is
                        // sent again on the next run.
                        e.printStackTrace();
                    }
                }
            }
        }, 10 * 1000, sIntervalUpload);
    }

    private OpLogDao dao() {
        return DaoManager.get().getOpLogDao();
    }

    private Staff staff() {
        return ShopConfUtils.get().getStaffInfo();
    }

    public void put(final String type, final String logInfo) {
        // Takes the staff member from the shop config at call time and stamps them on the row.
        OpLogModel model = new OpLogModel(type, staff());
        model.setDetail(logInfo);
        put(model);
    }

    public void put(OpLogModel model) {
        // With reporting switched off, the model is dropped here and never stored or uploaded.
        if (!ShopConfUtils.get().reportOpLog()) {
            return;
        }
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dao().add(model);
            }
        });
    }

    public void put(String type) {
        put(type, "");
    }

    /**
     * 删除商品
     */
    public void delOrderPro(OrderPro pro) {

        boolean reportOpLog = ShopConfUtils.get().reportOpLog();
        boolean printAUDTicket = ShopConfUtils.get().printAUDTicket();
        // Returns early only when both flags are off. Building the model still leads to put, and
        // put drops it when reportOpLog is off.
        if (!reportOpLog && !printAUDTicket) {
            return;
        }
        String name = pro.name;
        String unit_name = pro.unit_name;
        float num = pro.num;

        // %S upper-cases each argument, so any Latin letters in the name or unit are logged in
        // capitals.
        String detail = String.format("删除商品：%S，数量：%S%S。", name, format(num), unit_name);
        OpLogModel model = new OpLogModel(Reporter.TYPE_PRO_DEL, staff());
        model.setDetail(detail);
        put(model);
    }

    public void modifyOrderProNum(OrderPro pro, float oldNum, float curNum) {
        String name = pro.name;
        String unit_name = pro.unit_name;
        // Quantities here go through format3, while the delete log formats its quantity with
        // format.
        put(TYPE_PRO_MODIFY_NUM, String.format("%S，数量从%S%S修改为%S%S。", name, format3(oldNum), unit_name, format3(curNum), unit_name));
    }

    public void clearOrder(Order order) {
        boolean reportOpLog = ShopConfUtils.get().reportOpLog();
        boolean printAUDTicket = ShopConfUtils.get().printAUDTicket();
        if (!reportOpLog && !printAUDTicket) {
            return;
        }
        Member member = order.mMember;
        // Loops over a copy of the product list, so the loop does not read the order's own list.
        ArrayList<OrderPro> orderPro = new ArrayList<OrderPro>(order.prolist);
        float price = 0;
        String transproName = "";
        for (OrderPro pro : orderPro) {
            price = price + pro.getRealPrice();
            // Adds up each item's real price and joins the names with a full-width comma. For
            // example, items A at 3.5 and B at 2 give price 5.5 and names "A，B".
            transproName = transproName + (TextUtils.isEmpty(transproName) ? "" : "，") + pro.name;
        }

        String memberInfo = transproName;
        // The member prefix is added only when there is a member with a non-empty name. Otherwise
        // the detail is just the item names.
        if (member != null && member.getName().length() > 0) {
            memberInfo = "会员:" + member.getName() + "，" + transproName;
        }

        String logInfo = "订单信息：金额：" + DecimalUtil.format(price) + "，" + memberInfo;
        OpLogModel model = new OpLogModel(Reporter.TYPE_CLEAR_ORDER, staff());
        model.setDetail(logInfo);
        put(model);
    }

    public void logout() {
        put(Reporter.TYPE_LOGOUT);
    }

    public void handoverAndLogout() {
        put(Reporter.TYPE_LOGOUT_HANDOVER);
    }

    public void discountForOrder(float rate) {
        put(Reporter.TYPE_ORDER_DISCOUNT, "整单折扣：" + DecimalUtil.format(rate));
    }

    public String format(float num) {
        return DecimalUtil.format(num);
    }

    public String format(String num) {
        return DecimalUtil.format(num);
    }

    public String format3(float num) {
        return DecimalUtil.format3(num);
    }

    public void openCashBoxManual() {
        // With no detail given, logs the fixed text for a manual drawer open.
        openCashBoxManual("手动开钱箱");
    }

    public void openCashBoxManual(String logInfo) {
        put(Reporter.TYPE_OPEN_CASH_BOX_MANUAL, logInfo);
    }

    public void openCashBoxByBarcodeLessPro(OrderPro orderPro) {
        put(Reporter.TYPE_OPEN_CASH_BOX_BY_BARCODE_LESS_PRO, "出售无码商品开启钱箱，商品金额：" + format(orderPro.getTotalPrice()));
    }

    public void cancelPay(float totalPrice) {
        put(Reporter.TYPE_CANCEL_PAY, "从支付界面返回，订单总额：" + format(totalPrice));
    }

    public void cashBalance(String typeName, String remark) {
        String logInfo = typeName;
        // A remark is appended only when it is non-empty. For example, "收入" with remark "找零"
        // becomes "收入，备注:找零", and with an empty remark it stays "收入".
        if (!TextUtils.isEmpty(remark)) {
            logInfo += "，备注:" + remark;
        }
        put(Reporter.TYPE_CASH_BALANCE, logInfo);
    }
}
