/*
 * Declares Retrofit calls to the FastApi service: device login, shop info, product and promotion
 * versions, promotion plans with a success reply, offline payment with query and order sync, and
 * face-pay setup. All of them are form-encoded field maps posted under BASE_URL. The exception is
 * smilePayInit, whose absolute URL replaces the base URL.
 */
package com.ke51.selservice.net.http.ServerApi;

import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.net.http.result.LatestPromotionResult;
import com.ke51.selservice.net.http.result.LoginResult;
import com.ke51.selservice.net.http.result.PayResult;
import com.ke51.selservice.net.http.result.ProListResult;
import com.ke51.selservice.net.http.result.QueryProlistVerResult;
import com.ke51.selservice.net.http.result.SmileInitResult;
import com.ke51.selservice.net.http.result.getShopResult;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WwjServerApi {

    String BASE_URL = "https://www.cashier.example/FastApi/";

    //登录设备
    @FormUrlEncoded
    @POST("loginCompany")
    Call<LoginResult> login(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("setShop")
    Call<getShopResult> getShopInfo(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("productUpdateVersion")
    Call<QueryProlistVerResult> queryProAndPromotionVersion(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("prolistSuper")
    @Deprecated
    Call<ProListResult> getProlist(@FieldMap HashMap<String, String> params);

    /**
     * Returns PromotionPlan objects in LatestPromotionResult.list, whereas Tp5ServerApi has a call
     * of the same name that returns a bare BaseResult.
     */
    @FormUrlEncoded
    @POST("getSalePromotionList")
    Call<LatestPromotionResult> getPromotionPlan(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("successReply")
    Call<BaseResult> promotionSucceedCallBack(@FieldMap HashMap<String, String> params);

    /**
     * pay, payQuery and syncOrders all return PayResult, whose inherited needSync and needQuery
     * test errcode for NEED_SYNCHRO and NEED_QUERY.
     */
    @FormUrlEncoded
    @POST("offlinePay")
    Call<PayResult> pay(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("offlineQuery")
    Call<PayResult> payQuery(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("synchroOrder")
    Call<PayResult> syncOrders(@FieldMap HashMap<String, String> params);

    //刷脸支付初始化
    @FormUrlEncoded
    @POST("https://www.cashier.example/alipay/smilePayInitialize")
    Call<SmileInitResult> smilePayInit(@FieldMap HashMap<String, String> params);
}
