/*
 * Blocking wrappers over BasicHttpService. Each one builds a request body from a map with
 * SdkHttpUtil.createBody, runs the call synchronously and returns the raw Retrofit Response.
 */
package com.ixriza.im.chat.data

import com.ixriza.im.chat.net.api.SdkHttpUtil
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.service.BasicHttpService
import com.ixriza.im.chat.net.retrofit
import retrofit2.Response

object BasicHttpServiceRepository {
    /**
     * Created once, from the shared retrofit instance, when the object is first used.
     */
    private val service: BasicHttpService = retrofit.create(BasicHttpService::class.java)

    /**
     * execute() blocks the calling thread until the response arrives and throws on an I/O failure,
     * so callers must handle both.
     */
    fun changeChannel(gid: String): Response<HttpResult> {
        return service.changeChannel(SdkHttpUtil.createBody(mapOf("gid" to gid))).execute()
    }

    fun getChannel(): Response<HttpResult> {
        return service.getChannel(SdkHttpUtil.createBody(emptyMap())).execute()
    }

    fun getChannelList(pageIndex: Int): Response<HttpResult> {
        return service.getChannelList(SdkHttpUtil.createBody(mapOf("pageIndex" to pageIndex))).execute()
    }

    fun report(map: Map<String, Any>): Response<HttpResult> {
        return service.report(SdkHttpUtil.createBody(map)).execute()
    }
}
