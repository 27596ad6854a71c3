/*
 * Holds one lazily built OkHttp client and Retrofit instance, and runs API calls on IMScope.
 * doHttpRequest wraps the request in HttpResultHandler, runs it under a retry policy, and reports
 * the result through sucHandler or failHandler.
 */
package com.ixriza.im.chat.net

import com.google.gson.GsonBuilder
import com.ixriza.im.chat.net.api.ApiConstants
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import com.ixriza.im.chat.net.api.result.HttpResult as ApiHttpResult

/**
 * Built on first access with 30-second connect, read and write timeouts, and shared by retrofit
 * below.
 */
val okHttpClient: OkHttpClient by lazy {
    val builder = OkHttpClient.Builder()
    builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
    builder.readTimeout(30000L, TimeUnit.MILLISECONDS)
    builder.writeTimeout(30000L, TimeUnit.MILLISECONDS)
    builder.addInterceptor(UserAgentInterceptor())
    builder.build()
}

/**
 * The base URL is read once, at first access, so later changes to it are not picked up.
 */
val retrofit: Retrofit by lazy {
    Retrofit.Builder()
        .baseUrl(ApiConstants.getBaseUrl())
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
        .build()
}

fun doHttpRequest(
    sucHandler: (String) -> Unit,
    failHandler: (rtnCode: String, e: Throwable?) -> Unit,
    request: () -> Response<ApiHttpResult>,
    retryPolicy: IRetryPolicy = DefaultRetryPolicy(),
) {
    // An exception that escapes the coroutine, including one thrown by sucHandler, reaches
    // failHandler with an empty code.
    IMScope.launch(CoroutineExceptionHandler { _, t -> failHandler("", t) }) {
        val clientHandler = HttpResultHandler(request)
        when (val res = clientHandler.execute(retryPolicy)) {
            is HttpResult.Success -> {
                // A null payload is passed on as the empty JSON object "{}".
                res.data?.let { sucHandler.invoke(res.data) } ?: sucHandler.invoke("{}")
            }

            is HttpResult.Error -> {
                // After the policy's retry, failHandler receives errorMsg as its first argument.
                failHandler.invoke(res.errorMsg, res.exception)
            }
        }
    }
}
