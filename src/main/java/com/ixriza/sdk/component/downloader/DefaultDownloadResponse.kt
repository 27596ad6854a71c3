/*
 * Adapts an OkHttp Response to DownloadResponse; without a body, length reads 0 and the stream
 * null.
 */
package com.ixriza.sdk.component.downloader

import java.io.InputStream

import okhttp3.Response

class DefaultDownloadResponse(val response: Response) : DownloadResponse {

    /**
     * OkHttp's -1 for unknown length passes through unchanged.
     */
    override fun getContentLength(): Long =
        response.body()?.contentLength() ?: 0L

    override fun getInputStream(): InputStream? =
        response.body()?.byteStream()

    override fun isSuccessful(): Boolean =
        response.isSuccessful()
}
