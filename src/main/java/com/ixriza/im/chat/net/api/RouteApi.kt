/*
 * Fetches a server route list by posting a token, URL-decoding the response payload and passing
 * its server list string to the caller's callback. getRoutes starts doPost at retry count zero.
 * Every unusable outcome goes through doRetry, which reposts on a coroutine after a growing delay:
 * a network failure, a server error, or a response with no server list. After the third repost
 * also fails, the callback gets onFailure with code -1. The same params map and callback are
 * reused for every attempt.
 */
package com.ixriza.im.chat.net.api

import android.text.TextUtils
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.OKHttpHelper
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.api.result.ServerListResult
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.sdk.core.IxriZaCore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

object RouteApi {

    @JvmStatic
    fun getRoutes(token: String, callback: Callback<String>?) {
        // Capacity 1 sizes the map for its single token entry.
        val params = HashMap<String, Any>(1)
        params["token"] = token

        doPost(params, callback, 0)
    }

    fun doPost(params: Map<String, Any>, callback: Callback<String>?, retryCount: Int) {
        // genMap builds the posted body from the application context plus params, and the reply is
        // delivered as HttpResult.
        OKHttpHelper.post<HttpResult>(
            ApiConstants.API_GETROUTES,
            RequestMapFactory.genMap(IxriZaCore.getApplicationContext(), params),
            object : Callback<HttpResult> {
                override fun onSuccess(result: HttpResult) {
                    // Empty or missing rspData becomes an empty string, so parse always receives a
                    // value.
                    val decodeResult: String = if (TextUtils.isEmpty(result.rspData)) {
                        ""
                    } else {
                        URLDecoder.decode(
                            result.rspData,
                            "UTF-8"
                        )
                    }

                    val routerResult = ServerListResult.parse(decodeResult)
                    // Success needs a parsed result, a callback and a non-empty serverList; any
                    // other combination counts as a failed attempt and is retried.
                    if (routerResult != null && callback != null && !TextUtils.isEmpty(routerResult.serverList)) {
                        callback.onSuccess(routerResult.serverList)
                    } else {
                        doRetry(retryCount, params, callback)
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                    doRetry(retryCount, params, callback)
                }

                override fun onServerFailure(serverErrorCode: String?, message: String?) {
                    doRetry(retryCount, params, callback)
                }

            },
        )
    }

    fun doRetry(retryCount: Int, params: Map<String, Any>, callback: Callback<String>?) {
        // Delays before reposts 1, 2 and 3 are 0, 5 and 10 seconds. After count 3, callback gets
        // onFailure.
        if (retryCount <= 2) {
            // GlobalScope ties the retry to no lifecycle, so the delay and repost run even if the
            // caller is gone.
            GlobalScope.launch {
                IMLogUtil.xlogD("do retry:$retryCount--${Thread.currentThread().name}")
                // Waits 5 seconds longer for each earlier attempt
                delay(retryCount * 5000L)
                doPost(params, callback, retryCount + 1)
            }
        } else {
            callback?.onFailure("-1", "get routes failed")
        }
    }
}
