/*
 * Declares a Retrofit call that posts a request body to /ad/getUnionId on the host tagged "ad" and
 * emits the result as an RxJava Observable.
 */
package com.ixriza.sdk.component.advert.api

import com.ixriza.sdk.core.http.SdkUrlInterceptor
import com.ixriza.sdk.core.http.model.SdkHttpResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface AdvertApiService {
    @POST("/ad/getUnionId")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "ad")
    fun getUnionId(
        @Body requestBody: RequestBody
    ): Observable<SdkHttpResult>
}
