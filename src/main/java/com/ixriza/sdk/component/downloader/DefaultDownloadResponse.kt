package com.ixriza.sdk.component.downloader

import java.io.InputStream

import l.u

class DefaultDownloadResponse(val response: u) : DownloadResponse {

    override val contentLength: Long
        get() = response.a()?.contentLength() ?: 0L

    override val inputStream: InputStream?
        get() = response.a()?.byteStream()

    override val isSuccessful: Boolean
        get() = response.l()
}
