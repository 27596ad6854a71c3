/*
 * Contract for a downloader: setUp takes the config, key generator and callback before execute
 * runs; download fetches one byte range, and the getters read stored sizes by key.
 */
package com.ixriza.sdk.component.downloader

import java.io.IOException

interface DownloadManager {
    fun setUp(
        downloadConfig: DownloadConfig,
        cacheKeyGenerator: CacheKeyGenerator?,
        downloadCallback: DownloadCallback?
    )

    fun getDownloadedSize(key: String): Long

    fun getTotalSize(key: String): Long

    @Throws(IOException::class)
    fun download(start: Long, end: Long): DownloadResponse

    val cacheKeyGenerator: CacheKeyGenerator

    fun execute()

    fun clearCache()
}
