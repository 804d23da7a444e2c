/*
 * Looks up the vouchers matching a coupon number within an order, using a blocking request. The
 * list is passed to the abstract ok on the main thread. A null body or an unsuccessful result is
 * reported through error.
 */
package com.ke51.selservice.task;

import com.ke51.selservice.module.order.Voucher;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.QueryCouponResultV2;
import com.ke51.selservice.utlis.ParamsMap;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Description：搜索优惠券任务
 */
public abstract class SearchCouponTask extends Task {

    private final String mNo;
    private final String mOrderNo;

    public SearchCouponTask(String no, String order_no) {
        mNo = no;
        mOrderNo = order_no;
    }

    @Override
    public void exec() throws Exception {
        ParamsMap params = new ParamsMap().add("no", mNo).add("order_no", mOrderNo);

        Response<QueryCouponResultV2> response = HttpManager.getTp5Api().queryCoupon(params).execute();
        final QueryCouponResultV2 result = response.body();

        // A null body gets a generic network message, while an unsuccessful result uses the
        // server's errmsg.
        if (result == null) error("网络不给力");
        if (!result.isSucceed()) error(result.errmsg);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ok(result.result);
            }
        });
    }

    public abstract void ok(ArrayList<Voucher> vouchers);
}
