/*
 * Finishes a paid order. The order is stamped with its times and staff, serialised as a
 * one-element SyncOrderModel list, and stored as an OfflineOrder row. The same JSON is then
 * uploaded asynchronously; on success the stored row is posted on the EventBus and deleted.
 * Separately, a queued task shows the order on the OSD and prints a receipt. For members it
 * reports the payment first, so the receipt can carry the updated bonus. The order's serial number
 * is saved last.
 */
package com.ke51.selservice.task;

import com.ke51.selservice.App;
import com.ke51.selservice.bean.SyncOrderModel;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.database.dao.OfflineOrderDao;
import com.ke51.selservice.database.table.OfflineOrder;
import com.ke51.selservice.event.DMPOrderEvent;
import com.ke51.selservice.hardware.osd.OsdManager;
import com.ke51.selservice.hardware.printer.PrinterManager;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.requestmodel.VipPayInfoRequest;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.PayResult;
import com.ke51.selservice.net.http.result.VipPayInfoResult;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description：订单完成结账任务
 */
public class OrderFinishTask extends Task {

    /**
     * This order is changed by exec, which sets its times and staff before it is serialised.
     */
    private Order order;

    public OrderFinishTask(Order order) {
        this.order = order;
    }

    @Override
    public void exec() {
        // 在结账的时候赋值完成时间（秒）
        order.create_time = order.finish_time = "" + System.currentTimeMillis() / 1000L;
        order.staff = ShopConfUtils.get().getStaffInfo();
        SyncOrderModel syncOrderModel = new SyncOrderModel(order);
        ArrayList<SyncOrderModel> list = new ArrayList<>();
        list.add(syncOrderModel);
        final String json = JsonUtil.toJson(list);

        final OfflineOrder offlineOrder = new OfflineOrder();
        offlineOrder.setContent(json);

        final OfflineOrderDao offlineOrderDao = DaoManager.get().getOfflineOrderDao();
        // The row is written before the upload starts, so it stays in the table if the upload
        // fails. The returned id is how the callback finds it again.
        final int id = offlineOrderDao.add(offlineOrder);

        HashMap<String, String> map = new HashMap<>();
        map.put("order_list", json);
        HttpManager.getWwjApi().syncOrders(map).enqueue(new CallbackPro<PayResult>() {
            @Override
            public void success(PayResult data) {
                //上传订单后，取出数据库里面的订单通过eventBus发送，再删除
                OfflineOrder order = offlineOrderDao.queryById(id);
                EventBus.getDefault().post(new DMPOrderEvent(JsonUtil.toJson(order)));
                offlineOrderDao.deleteById(id);
            }

            @Override
            public void failure(CallbackPro.ErrorType error, int code) {
            }
        });

        // The queued task and its callbacks work on copy, not on order.
        final Order copy = order.copy();

        TaskManager.get().addTask(new Task() {
            @Override
            public void exec() throws Exception {
                OsdManager.get().orderFinish(copy);

                final Member mMember = copy.mMember;

                // Without a member the receipt prints at once. With a member, printing waits for
                // the pay report and then happens on success and on failure alike, so a receipt is
                // printed in every case.
                if (mMember == null) {
                    print(copy);
                } else {
                    final String qb_price = "" + copy.getPayTypePrice();
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("pay_info_json", JsonUtil.toJson(new VipPayInfoRequest(copy, ShopConfUtils.get().getShopId(), qb_price)));
                    parameter.put("appid", "YOUR_APP_ID");
                    parameter.put("vip_no", mMember.getVip_no());
                    HttpManager.getTp5Api().vipPayReport(parameter).enqueue(new CallbackPro<VipPayInfoResult>() {
                        @Override
                        public void success(VipPayInfoResult data) {

                            // The bonus is updated only when the report succeeds with a result.
                            // Otherwise the receipt prints with the member's existing bonus.
                            if (data.isSucceed() && data.result != null) {
                                copy.mMember.update_bonus = data.result.update_bonus;
                            }

                            print(copy);
                        }

                        @Override
                        public void failure(CallbackPro.ErrorType error, int code) {
                            print(copy);
                        }
                    });
                }
            }
        });

        // The serial number is saved on the calling thread, right after the upload and print task
        // are started.
        ShopInfoUtil.get().saveSerialNo(order.getSerialNoInt());
    }

    private void print(Order copy) {
        try {
            // The listed device types, and any device with a printer_pid stored, use
            // printOrderFore. All others use printTicket. Print exceptions are caught here, so
            // they only reach the stack-trace log.
            if (App.isTPDevice() || App.isZBCDevice() || App.isEJTDevice() || !SPUtils.getString("printer_pid").isEmpty()) {
                PrinterManager.get().printOrderFore(copy, false);
            } else {
                PrinterManager.get().printTicket(copy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
