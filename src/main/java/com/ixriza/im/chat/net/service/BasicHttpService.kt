/*
 * Retrofit interface declaring four POST endpoints: channel list, channel lookup, channel change
 * and user report. Each takes a prebuilt request body and returns a Call yielding HttpResult.
 */
package com.ixriza.im.chat.net.service

import com.ixriza.im.chat.net.api.result.HttpResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BasicHttpService {

    @POST("app/lang/getChannelList")
    fun getChannelList(@Body requestBody: RequestBody): Call<HttpResult>

    @POST("app/lang/getChannel")
    fun getChannel(@Body requestBody: RequestBody): Call<HttpResult>

    @POST("app/lang/changeChannel")
    fun changeChannel(@Body requestBody: RequestBody): Call<HttpResult>

    @POST("app/user/report")
    fun report(@Body requestBody: RequestBody?): Call<HttpResult>
}
