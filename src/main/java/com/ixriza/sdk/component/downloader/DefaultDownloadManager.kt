package com.ixriza.sdk.component.downloader

import java.io.IOException
import java.util.concurrent.TimeUnit

import l.r
import l.t

class DefaultDownloadManager : BaseDownloadManager() {

    private var okHttpClientBuilder = r.b()

    private lateinit var okHttpClient: r

    @Throws(IOException::class)
    override fun download(start: Long, end: Long): DownloadResponse {
        // An end of Long.MAX_VALUE means the range is open, so no range header is sent and the
        // whole resource is requested.
        val request = if (end == Long.MAX_VALUE) {
            t
                .a()
                .q(downloadConfig.url)
                .b()
        } else {
            // The range is inclusive, so start 0 and end 99 send "bytes=0-99" and request 100
            // bytes.
            t
                .a()
                .q(downloadConfig.url)
                .h("RANGE", "bytes=$start-$end")
                .b()
        }
        // Blocks the calling thread, and an IOException reaches the caller.
        val response = okHttpClient.newCall(request).execute()
        return DefaultDownloadResponse(response)
    }

    override fun setUp(
        downloadConfig: DownloadConfig,
        cacheKeyGenerator: CacheKeyGenerator?,
        downloadCallback: DownloadCallback?
    ) {
        super.setUp(downloadConfig, cacheKeyGenerator, downloadCallback)
        val urlList: MutableList<String> = mutableListOf(downloadConfig.url)
        val downloadUrlInterceptor = DownloadUrlInterceptor(urlList)
        // Both timeouts are taken from the config in milliseconds.
        okHttpClient = okHttpClientBuilder
            .i(downloadConfig.connectTimeout, TimeUnit.MILLISECONDS)
            .C(downloadConfig.readTimeout, TimeUnit.MILLISECONDS)
            .a(downloadUrlInterceptor)
            .E(true)
            .d()
    }
}
