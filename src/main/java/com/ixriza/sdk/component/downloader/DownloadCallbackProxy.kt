/*
 * Merges the callbacks of several download threads into one stream for the origin listener.
 * failCount starts at threadCount, and each onSuccess or onFailed takes one off it. At zero, the
 * origin gets onFailed if any thread failed; otherwise the manager's cache is cleared and
 * onSuccess is sent.
 */
package com.ixriza.sdk.component.downloader

import java.util.concurrent.atomic.AtomicInteger

class DownloadCallbackProxy(
    private val downloadManager: DownloadManager,
    val origin: DownloadCallback?,
    threadCount: Int
) : DownloadCallback {

    private var progress: Long = 0

    private var failCount = AtomicInteger(threadCount)

    private var isFailed = false

    // Reports the overall result once every thread has finished
    private fun decrementFailCount() {
        val count = failCount.decrementAndGet()
        if (count == 0) {
            "fail count after:${failCount.get()}"
            if (isFailed) {
                origin?.onFailed(DownloadException(DownloadException.RESULT_DOWNLOAD_FAILED, "download failed"))
            } else {
                downloadManager.clearCache()
                origin?.onSuccess()
            }
        }
    }

    override fun onFailed(downloadException: DownloadException) {
        isFailed = true
        "onFailed:${failCount.get()}"
        decrementFailCount()
    }

    @Synchronized
    override fun onProgress(total: Long, currentProgress: Long) {
        if (progress == 0L) {
            "总共：$total  初始值：$currentProgress"
        }
        // Threads must report increments, not totals: if A reports 100 and then B reports 50, the
        // origin sees 100 and then 150.
        progress += currentProgress
        origin?.onProgress(total, progress)
    }

    override fun onSuccess() {
        "onSuccess:${failCount.get()}"
        decrementFailCount()
    }
}
