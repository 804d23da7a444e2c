/*
 * Declares Retrofit calls to the Ext/Hsh endpoints under BASE_URL. Each call posts its HashMap as
 * the request body, serialized by the configured converter, and returns a KwyResult subtype, so
 * success is read from code rather than errcode.
 */
package com.ke51.selservice.net.http.ServerApi;

import com.ke51.selservice.net.http.result.GetStashOrderResult;
import com.ke51.selservice.net.http.result.PreCreateOrderResult;
import com.ke51.selservice.net.http.result.QueryHshOrderStatusResult;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface KwyServerApi {
    String BASE_URL = "https://api.retail.example/v2/";

    /**
     * Takes Object values, unlike the two String-only calls below, so the body can hold nested
     * structures.
     */
    @POST("Ext/Hsh/preCreateOrder")
    Call<PreCreateOrderResult> preCreateOrder(@Body HashMap<String, Object> params);

    @POST("Ext/Hsh/queryOrderStatus")
    Call<QueryHshOrderStatusResult> queryOrderStatus(@Body HashMap<String, String> params);

    @POST("Ext/Hsh/getStashOrder")
    Call<GetStashOrderResult> getStashOrder(@Body HashMap<String, String> params);

}
