/*
 * Settings for one download; both timeouts default to 30000, which DefaultDownloadManager reads as
 * milliseconds.
 */
package com.ixriza.sdk.component.downloader

import java.util.concurrent.ThreadPoolExecutor

data class DownloadConfig(
    val url: String,
    val start: Long,
    val downloadSize: Long,
    val connectTimeout: Long = 30000L,
    val readTimeout: Long = 30000L,
    val savePath: String,
    val threadCount: Int = 1,
    val threadPoolExecutor: ThreadPoolExecutor?
)
