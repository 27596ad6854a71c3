/*
 * Builds a DownloadTask from the same arguments, passed through unchanged and in order; the task
 * does nothing until its run method is called, for example by an executor.
 */
package com.ixriza.sdk.component.downloader

import java.io.File

class DownloadTaskFactory {

    companion object {
        fun createTask(
            downloadManager: DownloadManager,
            totalSize: Long,
            start: Long,
            end: Long,
            url: String,
            file: File,
            httpCallback: DownloadCallback?
        ): DownloadTask {
            return DownloadTask(downloadManager, totalSize, start, end, url, file, httpCallback)
        }
    }
}
