/*
 * Result of one ranged fetch: success flag, length, nullable body stream.
 */
package com.ixriza.sdk.component.downloader

import java.io.InputStream

interface DownloadResponse {

    fun isSuccessful(): Boolean

    fun getContentLength(): Long

    fun getInputStream(): InputStream?

}
