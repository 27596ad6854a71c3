/*
 * Retrofit API of the report endpoint: it POSTs one record as a JSON body and returns the raw
 * answer body.
 */
package com.ixriza.sdk.core.provider;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface ReportApiService {
    @POST("report")
    Observable<ResponseBody> report(@Body JsonObject record);
}
