/*
 * Retrofit service that posts one JSON log entry and returns the raw response body.
 */
package com.ixriza.sdk.component.logger;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface LoggerApiService {
    @POST("log")
    Observable<ResponseBody> log(@Body JsonObject entry);
}
