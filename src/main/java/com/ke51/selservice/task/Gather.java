/*
 * Takes an order and its payment entries, sorts the entries by a fixed priority and collects the
 * first one, reporting every outcome through the GatherListener. exec first consumes the order's
 * unpaid coupons with blocking calls, then dispatches on the top entry's name to a code scan, a
 * face payment (the Alipay face task or the Sunmi payment service), a member balance payment or a
 * meal card task. Code, face and balance payments go to one of two server APIs, chosen by shop
 * config; a pending result is polled every 3 seconds on the main-thread handler until it succeeds
 * or fails. Server or Sunmi results rewrite the entry's name, number, fees and sometimes its price
 * before onPayComplete receives the whole list. mReleased, set by release, is checked by the
 * request methods and their success callbacks so that late responses are dropped.
 */
package com.ke51.selservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.be.sunmipay.SunmiPayManager;
import com.be.sunmipay.bean.SunmiPayRequest;
import com.be.sunmipay.bean.SunmiPayResponse;
import com.be.sunmipay.interf.SunmiPayWatcher;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.zhengyuan.task.ZyPosPayTask;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.ConsumeCouponResult;
import com.ke51.selservice.net.http.result.MicroPayResult;
import com.ke51.selservice.net.http.result.PayResult;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.ErrorRecorder;
import com.ke51.selservice.utlis.IotSignUtils;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.ParamsMap;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;
import com.ke51.selservice.utlis.tts.SpeechUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import retrofit2.Response;

public class Gather extends Task implements SunmiPayWatcher {
    private ArrayList<PayMethod> payMethods;
    private String mOrderNo;
    private Order mOrder;
    private Context mContext;
    private GatherListener mListener;
    /**
     * Set once by release; the request methods check it before sending and their success callbacks
     * check it before acting, so a pending poll chain stops at its next step.
     */
    private boolean mReleased;
    /**
     * Entry that onReceive fills with the Sunmi result: auth code, display name, order id and
     * price.
     */
    private PayMethod mSunmiPay;
    /**
     * Bound to the main looper, so every 3-second retry and poll runs on the UI thread, whichever
     * thread delivered the HTTP callback.
     */
    private Handler mHandler;
    /**
     * Attempts made by onlinePay for the current payment; it is reset to 0 before each first call
     * and capped at 10.
     */
    private int reqCount = 0;
    /**
     * Kept so that release can cancel a card payment that is still running.
     */
    private ZyPosPayTask mZyPosPayTask;


    public Gather(Order order, ArrayList<PayMethod> pays, GatherListener listener, Context context) {
        mListener = listener;
        mContext = context;
        payMethods = pays;
        mOrder = order;
        // Cached because every request map and error record uses the order number.
        mOrderNo = order.getNo();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void exec() throws Exception {
        // Sorts in descending order of a fixed rank: 找零到余额 4, 会员挂账 3, 余额支付 2, 刷码支付 1, any other
        // name 0. Example: for [刷脸支付, 刷码支付] the ranks are 0 and 1, compare returns 1 - 0 = 1, so
        // 刷码支付 moves first. Equal ranks keep their order because Collections.sort is stable. The
        // sort reorders in place the list passed to the constructor, which is the same list later
        // handed to onPayComplete.
        Collections.sort(payMethods, new Comparator<PayMethod>() {
            @Override
            public int compare(PayMethod o1, PayMethod o2) {
                int x = 0;
                int y = 0;
                if (o1.name.equals("找零到余额")) {
                    x = 4;
                } else if (o1.name.equals("会员挂账")) {
                    x = 3;
                } else if (o1.name.equals("余额支付")) {
                    x = 2;
                } else if (o1.name.equals("刷码支付")) {
                    x = 1;
                }

                if (o2.name.equals("找零到余额")) {
                    y = 4;
                } else if (o2.name.equals("会员挂账")) {
                    y = 3;
                } else if (o2.name.equals("余额支付")) {
                    y = 2;
                } else if (o2.name.equals("刷码支付")) {
                    y = 1;
                }
                return y - x;
            }

        });

        boolean finished = false;
        try {
            // consumeCoupon returns false after it has already reported an error, so payment stops
            // there. An exception is reported too and stops payment as well.
            finished = !consumeCoupon();
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onPayError("核销优惠券失败：" + e.getMessage());
            return;
        }
        if (finished) return;

        // 只处理排序后的第一种支付方式
        for (PayMethod pay : payMethods) {
            String name = pay.name;
            switch (name) {
                case "刷码支付":
                    // Scan payment sends the scanned code and the price as a trimmed string; V1
                    // sends the order number under order_no and V2 under no.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("auth_code", pay.auth_code);
                    map.put("price", DecimalUtil.trim2Str(pay.price));
                    if (ShopConfUtils.get().payService2()) {
                        map.put("no", mOrderNo);
                        onlinePayV2(pay, map);
                    } else {
                        map.put("order_no", mOrderNo);
                        // Reset before the first call so that the retry cap in onlinePay counts
                        // from this payment.
                        reqCount = 0;
                        onlinePay(pay, map);
                    }
                    return;
                case "刷脸支付":
                    if (ShopConfUtils.get().isAliFacePayEnabled()) {
                        // Alipay face path: the task supplies a face token, which then follows the
                        // same request as a scanned code.
                        new AliFaceVerifyTask(new TaskListener() {
                            @Override
                            public void onSucceed() {
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                mListener.onPayError(errMsg);
                            }
                        }) {
                            @Override
                            public void onGetFaceToken(String fToken, boolean defConfig) {
                                // Stored on the entry because loopQuery later reports an Alipay
                                // payment using pay.auth_code rather than the request map.
                                pay.auth_code = fToken;
                                // 发送请求
                                HashMap<String, String> map = new HashMap<>();
                                map.put("auth_code", pay.auth_code);
                                map.put("price", DecimalUtil.trim2Str(pay.price));
                                // pay_scene is added only when the task reports a non-default
                                // configuration.
                                if (!defConfig) map.put("pay_scene", "security_code");
                                if (ShopConfUtils.get().payService2()) {
                                    map.put("no", mOrderNo);
                                    onlinePayV2(pay, map);
                                } else {
                                    map.put("order_no", mOrderNo);
                                    reqCount = 0;
                                    onlinePay(pay, map);
                                }

                            }
                        }.run();
                    } else {
                        // The watcher is registered before callPayment so that onReceive can see
                        // mSunmiPay. It is removed again on success, failure, an unparseable result,
                        // a call the service did not take, or release, but not while a query is
                        // still pending.
                        mSunmiPay = pay;
                        SunmiPayManager.get().addWatcher(this);
                        // The price is sent multiplied by 100, so 12.5 becomes 1250, and onReceive
                        // divides the returned amount by 100 again. A fresh pay number with prefix
                        // SMF is generated on each call.
                        SunmiPayRequest rq = new SunmiPayRequest.Builder().setAppId(App.getContext().getPackageName())
                                .setPrice(pay.price * 100).setAppType("51").setPay_no(App.genPayNo("SMF"))
                                .setRemarks(mOrder.remark).setPrintTicket(true).setOrderInfo(ShopInfoUtil.get().getShopInfo().getName() + "-消费")
                                .build();
                        if (!SunmiPayManager.get().callPayment(rq)) {
                            SunmiPayManager.get().removeWatcher(this);
                            mListener.onPayError("支付服务未连接");
                        }
                    }
                    return;
                case "会员余额":
                    // A balance payment needs a logged-in member on the order; without one the
                    // error is reported and no request is sent.
                    Member mem = mOrder.mMember;
                    if (mem == null) {
                        mListener.onPayError("请先登录会员");
                        return;
                    }
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("price", DecimalUtil.trim2Str(pay.price));
                    // The card number is written to the entry as well as to the request, so the
                    // completed list carries it.
                    pay.card_no = mem.getVip_no();
                    map2.put("card_no", pay.card_no);
                    if (ShopConfUtils.get().payService2()) {
                        map2.put("no", mOrderNo);
                        onlinePayV2(pay, map2);
                    } else {
                        map2.put("order_no", mOrderNo);
                        reqCount = 0;
                        onlinePay(pay, map2);
                    }
                    return;
                case "餐卡支付": {
                    // Meal card payment is handed to ZyPosPayTask with the trimmed price. Its
                    // success reports the entry through onPayAdded, not onPayComplete, and each of
                    // its callbacks is dropped after release.
                    mZyPosPayTask = new ZyPosPayTask(DecimalUtil.trim(pay.price)) {
                        @Override
                        public void onPaySucceed(PayMethod payMethod) {
                            if (mReleased) return;
                            mListener.onPayAdded(payMethod);
                        }

                        @Override
                        public void onQuery(String msg) {
                            if (mReleased) return;
                            mListener.onPayLoopQuery(msg);
                        }

                    };
                    mZyPosPayTask.setListener(new TaskListener() {
                        @Override
                        public void onSucceed() {

                        }

                        @Override
                        public void onFailed(String errMsg) {
                            if (mReleased) return;
                            mListener.onPayError(errMsg);
                        }
                    });
                    mZyPosPayTask.exec();
                    return;
                }
                default:
                    // A top entry that matches no case, such as a rank-4 找零到余额 entry, completes at
                    // once with the list as it stands, and no request is sent.
                    mListener.onPayComplete(payMethods);
                    return;
            }
        }

    }

    // 在线支付
    private void onlinePay(final PayMethod pay, final HashMap<String, String> map) {
        // Stops a retry that was posted before release.
        if (mReleased) return;
        // Caps the attempts: reqCount starts at 0, so calls 1 to 9 send a request and the tenth
        // call reports a timeout, which allows at most nine requests across network failures.
        // Polling through loopQuery is not counted.
        if (++reqCount >= 10) {
            mListener.onPayError("支付超时");
            return;
        }

        // The signature is computed on each attempt and added only when non-empty; a retry reuses
        // the same map, so the key is overwritten rather than added twice.
        String sign = IotSignUtils.get().sign(pay.isFacePay(), map.get("auth_code"), map.get("price"));
        if (!TextUtils.isEmpty(sign)) map.put("ali_pay_sign", sign);

        HttpManager.getWwjApi().pay(map).enqueue(new CallbackPro<PayResult>() {

            @Override
            public void success(final PayResult data) {
                if (mReleased) return;
                if (data.isSucceed()) {
                    PayResult.FeeInfo fee_info = data.fee_info;
                    if (fee_info != null) {
                        pay.fee = fee_info.fee;
                        pay.fee_back_price = fee_info.fee_back_price;
                    }
                    pay.pay_no = data.pay_no;
                    // 解析支付方式
                    String method = data.pay_method;
                    // The report uses the entry's old name, before the server method replaces it
                    // below, so 刷脸 still reflects the method that was requested.
                    if (method.contains("支付宝")) {
                        String auth_code = map.get("auth_code");
                        IotSignUtils.get().report(pay.name.contains("刷脸"), auth_code);
                    }
                    pay.name = method;
                    pay.openid = data.openid;
                    // The listener is told before the voice plays; playVoice reads the server
                    // method name just stored.
                    mListener.onPayComplete(payMethods);
                    playVoice(pay);
                } else if (data.needQuery()) {
                    mListener.onPayLoopQuery(data.errmsg);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loopQuery(pay, data.pay_no);
                        }
                    }, 3000);
                } else {
                    mListener.onPayError(data.errmsg);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // A network failure may hide a completed payment, so the same request is sent
                // again after 3 seconds instead of failing; reqCount bounds this.
                mListener.onPayLoopQuery("网络异常，如果已支付，请不要关闭此窗口，等待支付结果");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onlinePay(pay, map);
                    }
                }, 3000);
            }
        });
    }


    // 轮询查询
    private void loopQuery(final PayMethod pay, final String payNo) {
        if (mReleased) return;
        // Polls by pay_no with no attempt limit, repeating every 3 seconds while the payment is
        // pending or the network fails, until success, a definite error, or release.
        HashMap<String, String> map = new HashMap<>();
        map.put("pay_no", payNo);
        HttpManager.getWwjApi().payQuery(map).enqueue(new CallbackPro<PayResult>() {
            @Override
            public void success(PayResult data) {
                if (mReleased) return;
                if (data.isSucceed()) {
                    PayResult.FeeInfo fee_info = data.fee_info;
                    if (fee_info != null) {
                        pay.fee = fee_info.fee;
                        pay.fee_back_price = fee_info.fee_back_price;
                    }
                    pay.pay_no = data.pay_no;
                    // 解析支付方式
                    String method = data.pay_method;
                    if (method.contains("支付宝")) {
                        // Unlike onlinePay, the auth code comes from the entry, because this
                        // method has no request map.
                        String auth_code = pay.auth_code;
                        IotSignUtils.get().report(pay.name.contains("刷脸"), auth_code);
                    }
                    // openid is not taken from the query result; only onlinePay sets it.
                    pay.name = method;
                    mListener.onPayComplete(payMethods);
                    playVoice(pay);
                } else if (data.needQuery()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loopQuery(pay, payNo);
                        }
                    }, 3000);
                } else {
                    mListener.onPayError(data.errmsg);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // Network failures here retry with no listener message.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loopQuery(pay, payNo);
                    }
                }, 3000);
            }
        });

    }

    // 播放支付语音
    private void playVoice(PayMethod pay) {
        // Only names containing 支付宝 or 微信 are spoken, using the server name stored just before;
        // any other method plays no voice.
        if (pay.name.contains("支付宝")) {
            SpeechUtils.get().speak("支付宝收款" + DecimalUtil.subZeroAndDot(pay.price) + "元");
        } else if (pay.name.contains("微信")) {
            SpeechUtils.get().speak("微信收款" + DecimalUtil.subZeroAndDot(pay.price) + "元");
        }
    }

    // 在线支付
    private void onlinePayV2(final PayMethod pay, final HashMap<String, String> map) {
        // Unlike onlinePay there is no attempt counter, so network failures retry every 3 seconds
        // until a response arrives or release is called.
        if (mReleased) return;

        String sign = IotSignUtils.get().sign(pay.isFacePay(), map.get("auth_code"), map.get("price"));
        if (!TextUtils.isEmpty(sign)) map.put("ali_pay_sign", sign);

        HttpManager.getTp5Api().microPay(map).enqueue(new CallbackPro<MicroPayResult>() {
            @Override
            public void success(MicroPayResult data) {
                if (mReleased) return;
                MicroPayResult.Result result = data.result;
                // Success needs a succeeded response, a result body and pay_status 已支付; anything
                // else goes to the query or error branches.
                if (data.isSucceed() && result != null && result.pay_status.equals("已支付")) {
                    // fee and fee_back_price both get the parsed fee; the server price, when
                    // present, replaces the local one.
                    pay.fee_back_price = pay.fee = DecimalUtil.parse(result.fee);
                    if (!TextUtils.isEmpty(result.price)) {
                        pay.price = DecimalUtil.trim(result.price);
                    }

                    String method = result.pay_method;
                    if (!TextUtils.isEmpty(method)) {
                        if (method.contains("支付宝")) {
                            String auth_code = map.get("auth_code");
                            IotSignUtils.get().report(pay.name.contains("刷脸"), auth_code);
                        }
                    }


                    // The name is replaced only when the server sends one. This happens after the
                    // Alipay check, which needs the old name.
                    if (!TextUtils.isEmpty(method)) pay.name = method;
                    pay.pay_no = result.no;
                    mListener.onPayComplete(payMethods);
                    playVoice(pay);
                } else if (data.needQuery()) {
                    // Shows the server remark, or a default in-progress text when it is empty,
                    // then polls with the result's no.
                    mListener.onPayLoopQuery(TextUtils.isEmpty(result.remark) ? "用户正在支付中.." : result.remark);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loopQueryV2(pay, result.no);
                        }
                    }, 3000);
                } else {
                    // Uses the result remark when the top-level message is empty, then records the
                    // request map and the response with the order number.
                    String errmsg = data.errmsg;
                    if (TextUtils.isEmpty(errmsg)) {
                        if (data.result != null) errmsg = data.result.remark;
                    }
                    mListener.onPayError(errmsg);
                    ErrorRecorder.get().commit(" 刷码支付错误:" + mOrderNo, map, data);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // Records each failed attempt, then sends the same map again after 3 seconds.
                mListener.onPayLoopQuery("网络异常，如果顾客已支付，请不要关闭此窗口，等待支付结果");
                ErrorRecorder.get().commit(" 刷码支付异常V2:" + mOrderNo, map);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onlinePayV2(pay, map);
                    }
                }, 3000);
            }
        });
    }

    // 轮询查询
    private void loopQueryV2(final PayMethod pay, final String payNo) {
        if (mReleased) return;
        // Polls by the V2 payment number until it is paid, a definite error arrives, or release is
        // called; there is no attempt limit.
        HashMap<String, String> map = new HashMap<>();
        map.put("no", payNo);
        HttpManager.getTp5Api().queryMicroPay(map).enqueue(new CallbackPro<MicroPayResult>() {
            @Override
            public void success(MicroPayResult data) {
                if (mReleased) return;
                MicroPayResult.Result result = data.result;
                if (data.isSucceed() && result != null && result.pay_status.equals("已支付")) {
                    pay.fee_back_price = pay.fee = DecimalUtil.parse(result.fee);
                    if (!TextUtils.isEmpty(result.price)) {
                        pay.price = DecimalUtil.trim(result.price);
                    }

                    String method = result.pay_method;
                    if (!TextUtils.isEmpty(method)) {
                        if (method.contains("支付宝")) {
                            // Reports with the entry's auth code and its old name, both set before
                            // the name is replaced.
                            IotSignUtils.get().report(pay.name.contains("刷脸"), pay.auth_code);
                        }
                    }
                    pay.pay_no = result.no;
                    if (!TextUtils.isEmpty(method)) pay.name = method;

                    mListener.onPayComplete(payMethods);
                    playVoice(pay);
                } else if (data.needQuery()) {
                    mListener.onPayLoopQuery(TextUtils.isEmpty(result.remark) ? "用户正在支付中.." : result.remark);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loopQueryV2(pay, payNo);
                        }
                    }, 3000);
                } else {
                    // Prefers the result remark whenever a result is present over the top-level
                    // message.
                    mListener.onPayError((result != null) ? result.remark : data.errmsg);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // Unlike loopQuery, V2 network failures are shown to the user and recorded.
                mListener.onPayLoopQuery("网络异常，如果顾客已支付，请不要关闭此窗口，等待支付结果");
                ErrorRecorder.get().commit(" 轮单请求失败V2:" + mOrderNo, payNo);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loopQueryV2(pay, payNo);
                    }
                }, 3000);
            }
        });

    }

    @Override
    public void onReceive(String result) {
        // Receives the Sunmi service result as JSON; it does not check mReleased, but release
        // removes this watcher.
        SunmiPayResponse response = JsonUtil.fromJson(result, SunmiPayResponse.class);
        if (response == null) {
            mListener.onPayError("获取不到支付结果");
            SunmiPayManager.get().removeWatcher(this);
            return;
        }
        boolean isFace = mSunmiPay.isFacePay();
        if (response.isSucceed()) {
            mSunmiPay.auth_code = response.authNum;
            // Builds the display name from the platform and the face flag: alipay with a face
            // entry gives 支付宝刷脸支付, wxpay without one gives 微信支付, and any other platform gives
            // 商米收银台.
            String method = response.platform.equals("alipay") ? "支付宝" + (isFace ? "刷脸" : "") + "支付" : (response.platform.equals("wxpay") ? "微信" + (isFace ? "刷脸" : "") + "支付" : "商米收银台");
            mSunmiPay.name = method;
            mSunmiPay.pay_no = response.orderId;
            // The amount arrives in cents, so 1250 becomes 12.5.
            mSunmiPay.price = DecimalUtil.trim((float) response.amount / 100);
            mListener.onPayComplete(payMethods);
            SunmiPayManager.get().removeWatcher(this);
        } else if (response.needQuery()) {
            mListener.onPayLoopQuery(response.resultMsg);
        } else {
            mListener.onPayError(response.resultMsg);
            SunmiPayManager.get().removeWatcher(this);
        }

    }

    /**
     * Consumes the order's unpaid coupon entries with blocking calls on the calling thread. It
     * returns true when there are none or all of them succeed, and false after reporting the first
     * empty code, rejected coupon or empty response.
     */
    private boolean consumeCoupon() throws IOException {
        ArrayList<PayMethod> coups = new ArrayList<>();
        for (PayMethod paixu : mOrder.paymethod_list) {
            String name = paixu.name;
            // Only entries that are flagged as coupons, have type 优惠 and are not yet paid are
            // consumed.
            if (!paixu.is_coupon || !paixu.type.equals("优惠") || paixu.paid) continue;

            // Every card number is checked before any request, so an empty one stops the run with
            // nothing consumed.
            if (TextUtils.isEmpty(paixu.card_no)) {
                mListener.onPayError("错误的优惠券码");
                return false;
            }
            coups.add(paixu);
        }
        if (coups.size() > 0) {
            ParamsMap map = new ParamsMap();
            map.add("order_no", mOrderNo);
            // Coupons are consumed one by one with blocking requests. A coupon consumed earlier
            // stays paid and removed from the order list even if a later one fails, so a later
            // exec will not consume it again.
            for (PayMethod oc : coups) {
                map.add("no", oc.card_no);
                Response<ConsumeCouponResult> res = HttpManager.getTp5Api().consumeCoupon(map).execute();
                ConsumeCouponResult result = res.body();
                if (result != null) {
                    if (result.isSucceed()) {
                        oc.paid = true;
                        mOrder.paymethod_list.remove(oc);
                        mListener.onPayAdded(oc);
                    } else {
                        mListener.onPayError(result.errmsg);
                        return false;
                    }
                } else {
                    mListener.onPayError("优惠券核销失败：" + oc.name);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checked by every polling callback, so no further listener calls are made after this. The
     * card task is cancelled and this watcher leaves the Sunmi manager as well.
     */
    public void release() {
        mReleased = true;
        if (mZyPosPayTask != null) mZyPosPayTask.cancel();
        SunmiPayManager.get().getWatcherMap().values().remove(this);
    }

}
