/*
 * Reloads marketing activities and promotion plans from two APIs. Each step can be switched off
 * with refreshPromotion or refreshPlan; both are on by default. Results replace the data held by
 * PromotionManager and PromotionUtils, and a successful plan update is also recorded and reported
 * back. The second step runs even when the first fails. onComplete then gets a single flag and
 * message covering both.
 */
package com.ke51.selservice.task;

import com.ke51.selservice.module.promotion.PromotionManager;
import com.ke51.selservice.module.promotion.PromotionUtils;
import com.ke51.selservice.module.promotion.model.PromotionPlan;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.net.http.result.LatestPromotionResult;
import com.ke51.selservice.net.http.result.PromotionListResult;
import com.ke51.selservice.utlis.ErrorRecorder;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshPromotionTask extends Task {

    private boolean mRefreshPromotionPlan = true;
    private boolean mRefreshPromotion = true;

    @Override
    public void exec() throws Exception {
        final HashMap<String, String> params = new HashMap<>();
        final String APPID = "YOUR_APP_ID";
        params.put("appid", APPID);

        // Null bodies append their text to errMsg, but a server-side failure assigns its own
        // message. For example, a null activity response followed by a plan failure leaves only
        // the plan's message.
        String errMsg = "";
        boolean result = true;
        if (mRefreshPromotion) {
            Response<PromotionListResult> response = HttpManager.getTp5Api().getPromotionActivityList(params).execute();
            PromotionListResult ppl = response.body();
            if (ppl == null) {
                result = false;
                errMsg += "加载营销活动失败";
            } else if (ppl.isSucceed()) {
                PromotionManager.get().set(ppl);
            } else {
                result = false;
                errMsg = ppl.errmsg;
            }
        }
        if (mRefreshPromotionPlan) {
            // The parameters are cleared, so the plan request carries no appid.
            params.clear();
            LatestPromotionResult r = HttpManager.getWwjApi().getPromotionPlan(params).execute().body();
            if (r == null) {
                result = false;
                errMsg += "加载促销计划失败";
            } else if (r.isSucceed()) {
                List<PromotionPlan> ppls = r.list;
                // A successful response with a null list keeps the existing plans and only records
                // the event; result stays true.
                if (ppls != null) {
                    List<PromotionPlan> old_ppls = PromotionUtils.get().getPromotionList();
                    String old_size = old_ppls == null ? "null" : "" + old_ppls.size();
                    String new_size = "" + ppls.size();
                    // Old and new sizes are recorded together with both lists, so a change in plan
                    // count can be traced.
                    ErrorRecorder.get().commit("促销计划更新", "old_size:" + old_size, "new_size:" + new_size, old_ppls, ppls);

                    PromotionUtils.get().replace(ppls);
                    reportSucceed(ppls);
                } else {
                    ErrorRecorder.get().commit("促销计划更新 promotion_list is null");
                }
            } else {
                result = false;
                errMsg = r.getErrMsg();
            }
        }
        onComplete(result, errMsg);
    }

    public RefreshPromotionTask refreshPlan(boolean flag) {
        mRefreshPromotionPlan = flag;
        return this;
    }

    public RefreshPromotionTask refreshPromotion(boolean flag) {
        mRefreshPromotion = flag;
        return this;
    }

    /**
     * Plan numbers are joined by prefixing each with a comma and dropping the first character; for
     * example, 7 and 9 give ",7,9" and then "7,9". An empty list sends no no key. The callback
     * ignores both response and failure.
     */
    private void reportSucceed(List<PromotionPlan> ppls) {
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("type", "salePromotion");

        String no = "";
        for (PromotionPlan pp : ppls) no += "," + pp.no;
        if (no.length() > 1)
            reportMap.put("no", no.substring(1));


        HttpManager.getWwjApi().promotionSucceedCallBack(reportMap).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {

            }
        });
    }

    /**
     * Hook called at the end of exec on the same thread. It is declared to throw, so an override
     * can report failure through error, as InitShopDataBaseTask does.
     */
    public void onComplete(boolean result, String errMsg) throws Exception {

    }
}
