/*
 * Downloads one inclusive byte range of a url into a RandomAccessFile at that range's own offset,
 * so several tasks can fill one shared file. Progress is read from and saved to DbManager under
 * the cache key, which lets a later run resume mid-range. Results reach the callback as onProgress
 * per chunk, then onSuccess or onFailed.
 */
package com.ixriza.sdk.component.downloader

import android.content.Context
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

class DownloadTask(
    val downloadManager: DownloadManager,
    private val totalSize: Long,
    private val start: Long,
    private val end: Long,
    private val url: String,
    private val file: File,
    private val httpCallback: DownloadCallback?
) : Runnable {
    /**
     * Computed once at construction; it keys the progress record and also names the segment file
     * when file is a directory.
     */
    private val cacheKey: String = downloadManager.cacheKeyGenerator.generateCacheKey(start, end, url)
    private val context: Context = FileDownloader.context
    private val KEY_DOWNLOADED: String = "$start-$end"

    override fun run() {
        val accessFile = try {
            if (file.isDirectory) {
                RandomAccessFile(File(file, cacheKey), "rw")
            } else {
                RandomAccessFile(file, "rw")
            }
        } catch (e: Throwable) {
            httpCallback?.onFailed(
                DownloadException(
                    DownloadException.RESULT_DOWNLOAD_FAILED,
                    e.message ?: "unknown error"
                )
            )
            return
        }
        var inputStream: InputStream? = null
        try {
            val info = DbManager.getInstance().getDownloadInfo(cacheKey, totalSize, start, end)
            var downloaded = info?.downloaded ?: 0L
            // Ranges are inclusive: start=0, end=999 is 1000 bytes, so a stored count of 1000
            // reports success without any request.
            if (downloaded == end - start + 1L) {
                "$KEY_DOWNLOADED 分段已下载完".logD
                httpCallback?.onSuccess()
                return
            }
            "$KEY_DOWNLOADED 分段已下载${downloaded}".logD
            // Resumes only while bytes remain: start=0, end=999, downloaded=400 requests 400..999.
            // A zero count, or one whose start+downloaded reaches end, is reset to zero and the
            // whole range is fetched again.
            val response = if (downloaded > 0L && (start + downloaded) < end) {
                downloadManager.download(start + downloaded, end)
            } else {
                downloaded = 0L
                downloadManager.download(start, end)
            }
            // Absolute file offset, not relative to start, so each segment is written where it
            // belongs in the whole file.
            accessFile.seek(start + downloaded)
            if (response.isSuccessful()) {
                inputStream = response.getInputStream()
                val buffer = ByteArray(4096)
                if (inputStream != null) {
                    var len = inputStream.read(buffer)
                    var cTime = System.currentTimeMillis()
                    while (len != -1) {
                        accessFile.write(buffer, 0, len)
                        downloaded += len
                        // Passes the chunk length, not a running total, so listeners must sum the
                        // values themselves.
                        httpCallback?.onProgress(totalSize, len.toLong())
                        // 每隔50ms保存一次下载进度
                        val cTime2 = System.currentTimeMillis()
                        // Limits database writes to one per 50 ms; bytes written after the last
                        // save are fetched again on a later resume.
                        if (cTime2 - cTime >= 50) {
                            DbManager.getInstance()
                                .saveOrUpdate(DownloadInfo(cacheKey, totalSize, downloaded, start, end))
                            cTime = cTime2
                        }
                        len = inputStream.read(buffer)
                    }
                    // The final save stores the last count, so a completed range takes the
                    // early-return path next time.
                    DbManager.getInstance().saveOrUpdate(DownloadInfo(cacheKey, totalSize, downloaded, start, end))
                    httpCallback?.onSuccess()
                } else {
                    httpCallback?.onFailed(
                        DownloadException(
                            DownloadException.RESULT_DOWNLOAD_FAILED,
                            "download failed"
                        )
                    )
                }
            } else {
                httpCallback?.onFailed(
                    DownloadException(
                        DownloadException.RESULT_DOWNLOAD_FAILED,
                        "download failed"
                    )
                )
            }
        } catch (e: Throwable) {
            httpCallback?.onFailed(
                DownloadException(
                    DownloadException.RESULT_DOWNLOAD_FAILED,
                    e.message ?: "unknown error"
                )
            )
        } finally {
            // Also runs after the early return for a finished range, so the file is closed on
            // every path once it has been opened.
            Util.close(inputStream)
            Util.close(accessFile)
        }
    }

}
