/*
 * Listener for a download's progress and its final success or failure.
 */
package com.ixriza.sdk.component.downloader

interface DownloadCallback {

    fun onProgress(total: Long, currentProgress: Long)

    fun onSuccess()

    fun onFailed(downloadException: DownloadException)

}
