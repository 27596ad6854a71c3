/*
 * Fetches the configured URL with OkHttp, optionally limited to a byte range, and wraps the reply
 * as a DownloadResponse. setUp must run before download, because it builds the lateinit client
 * that download reads.
 */
package com.ixriza.sdk.component.downloader

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class DefaultDownloadManager : BaseDownloadManager() {

    private lateinit var okHttpClient: OkHttpClient

    @Throws(IOException::class)
    override fun download(start: Long, end: Long): DownloadResponse {
        // Long.MAX_VALUE means the whole resource with no range header; otherwise the range is
        // inclusive, so start 0 and end 1023 ask for 1024 bytes.
        val request = if (end == Long.MAX_VALUE) {
            Request.Builder()
                .url(downloadConfig.url)
                .build()
        } else {
            Request.Builder()
                .url(downloadConfig.url)
                .header("RANGE", "bytes=$start-$end")
                .build()
        }
        // execute() blocks the calling thread until the response headers arrive, and any
        // IOException reaches the caller.
        val response = okHttpClient.newCall(request).execute()
        return DefaultDownloadResponse(response)
    }

    override fun setUp(
        downloadConfig: DownloadConfig,
        cacheKeyGenerator: CacheKeyGenerator?,
        downloadCallback: DownloadCallback?
    ) {
        super.setUp(downloadConfig, cacheKeyGenerator, downloadCallback)
        // The interceptor gets a one-element list holding only the configured URL.
        val urlList: MutableList<String> = mutableListOf(downloadConfig.url)
        val downloadUrlInterceptor = DownloadUrlInterceptor(urlList)
        // Both timeouts are taken from the config in milliseconds. A new builder each time, so the
        // URL interceptors of earlier downloads do not pile up.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(downloadConfig.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(downloadConfig.readTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor(downloadUrlInterceptor)
            .retryOnConnectionFailure(true)
            .build()
    }
}
