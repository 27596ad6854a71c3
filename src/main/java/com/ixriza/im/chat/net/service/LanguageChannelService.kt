/*
 * A Retrofit interface with three POST calls under app/lang. Each takes a ready-built request body
 * and returns an RxJava Observable of HttpResult, and the paths are resolved against Retrofit's
 * base URL.
 */
package com.ixriza.im.chat.net.service

import com.ixriza.im.chat.net.api.result.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** the language channels, as BasicHttpService, for RxJava callers */
interface LanguageChannelService {
    @POST("app/lang/getChannel")
    fun getChannel(@Body requestBody: RequestBody): Observable<HttpResult>

    @POST("app/lang/getChannelList")
    fun getChannelList(@Body requestBody: RequestBody): Observable<HttpResult>

    @POST("app/lang/changeChannel")
    fun changeChannel(@Body requestBody: RequestBody): Observable<HttpResult>
}
