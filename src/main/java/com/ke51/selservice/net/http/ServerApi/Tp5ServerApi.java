/*
 * Declares Retrofit calls to the api/ service rooted at BASE_URL, covering shop configuration,
 * products, coupons, members, promotions, payment and log upload. Every call is form-encoded: each
 * entry of the HashMap becomes one form field. Each reply is parsed into the named BaseResult
 * subtype, whose isSucceed checks errcode. Callers enqueue or execute the returned Call
 * themselves, and the interface holds no state.
 */
package com.ke51.selservice.net.http.ServerApi;

import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.net.http.result.ConsumeCouponResult;
import com.ke51.selservice.net.http.result.FindProByBarCodeResult;
import com.ke51.selservice.net.http.result.GetConfResult;
import com.ke51.selservice.net.http.result.LatestProVerResult;
import com.ke51.selservice.net.http.result.MicroPayResult;
import com.ke51.selservice.net.http.result.MultiBarcodeProRelationListResult;
import com.ke51.selservice.net.http.result.ProListResult;
import com.ke51.selservice.net.http.result.PromotionListResult;
import com.ke51.selservice.net.http.result.QueryCouponResultV2;
import com.ke51.selservice.net.http.result.ShopConfListResult;
import com.ke51.selservice.net.http.result.UnDiscountListResult;
import com.ke51.selservice.net.http.result.VipDetailResult;
import com.ke51.selservice.net.http.result.VipPayInfoResult;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Tp5ServerApi {
    String BASE_URL = "https://api.retail.example/api/";

    @FormUrlEncoded
    @POST("system/shopConfigList")
    Call<ShopConfListResult> getShopConfigList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("CashApi/getSetConfig")
    Call<GetConfResult> getShopSetConfig(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Product/getUnDiscountProductList")
    Call<UnDiscountListResult> getUnDiscountProductList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("CouponV2/getCouponByNoCptV2")
    Call<QueryCouponResultV2> queryCoupon(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("CashApi/getVipDetail")
    Call<VipDetailResult> queryMember(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Marketing/getCurrentActivity")
    Call<PromotionListResult> getPromotionActivityList(@FieldMap HashMap<String, String> params);

    /**
     * Shares MicroPayResult with microPay below, so a pending payment from either call reports
     * needQuery true through result.pay_status.
     */
    @FormUrlEncoded
    @POST("Pay/getOrder")
    Call<MicroPayResult> queryMicroPay(@FieldMap HashMap<String, String> params);

    /**
     * The reply is paged, and MultiBarcodeProRelationListResult.Result carries total, per_page,
     * current_page and last_page for walking the pages.
     */
    @FormUrlEncoded
    @POST("ProductV2/multiBarCodeProductRelationList")
    Call<MultiBarcodeProRelationListResult> getMultiBarcodeProRelationList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Vip/vipPayResult")
    Call<VipPayInfoResult> vipPayReport(@FieldMap HashMap<String, String> params);

    /**
     * The path "." resolves to BASE_URL itself, so this posts to the api/ root rather than to a
     * named endpoint.
     */
    @FormUrlEncoded
    @POST(".")
    Call<BaseResult> getPromotionPlan(@FieldMap HashMap<String, String> params);

    /**
     * Paged like the relation list, and ProListResult also returns latest_version_id and
     * undiscount_pro with each page.
     */
    @FormUrlEncoded
    @POST("Product/getProductList")
    Call<ProListResult> getProductList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Product/getProductInfoByBarCode")
    Call<FindProByBarCodeResult> queryProByCode(@FieldMap HashMap<String, String> params);

    /**
     * Returns only latest_version_id and update_time under result, with no product rows.
     */
    @FormUrlEncoded
    @POST("Product/getCurrVersion")
    Call<LatestProVerResult> queryProAndPromotionVerId(@FieldMap HashMap<String, String> params);

    /**
     * Returns ConsumeCouponResult, which adds no fields, so the outcome is only errcode and
     * errmsg.
     */
    @FormUrlEncoded
    @POST("CouponV2/verifyCouponByNoCpt")
    Call<ConsumeCouponResult> consumeCoupon(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Pay/microPay")
    Call<MicroPayResult> microPay(@FieldMap HashMap<String, String> params);

    /**
     * Uploads the stored operation log: data is the JSON list of its rows.
     */
    @FormUrlEncoded
    @POST("CashApi/uploadOperateLog")
    Call<BaseResult> uploadOperateLog(@FieldMap HashMap<String, String> params);
}
