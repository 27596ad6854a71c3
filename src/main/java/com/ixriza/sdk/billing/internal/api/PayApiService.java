package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayApiService {
    /** the pay server checks a store purchase (receipt, signature, the game's order) before it is delivered */
    @POST("pay/check")
    Observable<SdkHttpResult> checkOrder(@Body RequestBody order);

    /** the player's subscriptions among these codes */
    @POST("pay/subscriptions")
    Observable<SdkHttpResult> subscriptions(@Body RequestBody query);
}
