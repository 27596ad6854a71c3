/*
 * Reactive counterpart of BasicHttpServiceRepository. It sends the same three channel requests
 * with the same bodies, but returns RxJava Observables from a service that IxriZaHttp builds for
 * ApiConstants.baseUrl.
 */
package com.ixriza.im.chat.data

import com.ixriza.im.chat.net.api.ApiConstants
import com.ixriza.im.chat.net.api.SdkHttpUtil
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.service.LanguageChannelService
import com.ixriza.sdk.component.http.IxriZaHttp
import io.reactivex.Observable

class LanguageChannelRepository {
    /**
     * Each repository instance builds its own service.
     */
    private val service: LanguageChannelService = IxriZaHttp.getApiService(
        ApiConstants.baseUrl,
        LanguageChannelService::class.java
    )

    fun changeChannel(gid: String): Observable<HttpResult> {
        return service.changeChannel(SdkHttpUtil.createBody(mapOf("gid" to gid)))
    }

    fun getChannel(): Observable<HttpResult> {
        return service.getChannel(SdkHttpUtil.createBody(emptyMap()))
    }

    fun getChannelList(pageIndex: Int): Observable<HttpResult> {
        return service.getChannelList(SdkHttpUtil.createBody(mapOf("pageIndex" to pageIndex)))
    }
}
