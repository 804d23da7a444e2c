/*
 * Looks up a member by a single code and passes the Member to ok on the main thread. An empty
 * code, a null body, or a failed or empty result is reported through error. Subclasses override ok
 * to receive the member.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;

import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.VipDetailResult;

import retrofit2.Response;

/**
 * Description：查询会员任务
 */
public abstract class QueryMemberTask extends Task {

    protected String mCode;

    public QueryMemberTask(String code) {
        mCode = code;
    }

    @Override
    public void exec() throws Exception {
        if (TextUtils.isEmpty(mCode)) {
            error("会员号不能为空");
        }

        // The one code is sent under both the phone and vip_no keys, and the request blocks until
        // the response arrives.
        Response<VipDetailResult> response = HttpManager.getTp5Api()
                .queryMember(map("phone", mCode).add("vip_no", mCode))
                .execute();

        final VipDetailResult result = response.body();
        if (result == null) {
            error("网络不给力");
        } else if (!result.isSucceed() || result.result == null) {
            error(result);
        }

        // result is captured as final so the Runnable can hand result.result to ok on the main
        // thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ok(result.result);
            }
        });
    }

    public void ok(Member m) {

    }
}
