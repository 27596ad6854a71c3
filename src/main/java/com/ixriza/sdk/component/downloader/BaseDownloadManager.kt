/*
 * Splits one download into byte ranges and runs one task per range on a thread pool, all writing
 * into a single file preallocated to the full size. setUp must run before execute or the cache
 * helpers, since they read the lateinit config. A cache key built from start, downloadSize and url
 * names both a SharedPreferences file that holds the total size and the DbManager rows whose
 * downloaded counts add up to progress. clearCache removes both. execute plans off the caller's
 * thread, reports failures through the wrapped callback and hands range work to the same pool.
 */
package com.ixriza.sdk.component.downloader

import android.annotation.SuppressLint
import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseDownloadManager : DownloadManager {

    /**
     * Any read before setUp throws UninitializedPropertyAccessException.
     */
    lateinit var downloadConfig: DownloadConfig

    /**
     * Holds the DownloadCallbackProxy built in setUp, not the caller's callback itself, and stays
     * null until setUp runs.
     */
    private var downloadCallback: DownloadCallback? = null

    /**
     * Written and read only inside execute's background task: it takes the configured size, or the
     * probed content length when that size is not positive.
     */
    private var totalSize = 0L

    /**
     * Built on first use, so after setUp. A pool from the config wins; otherwise the pool has no
     * core threads and no thread cap, the SynchronousQueue makes each submit reuse an idle thread
     * or start a new one, and idle threads end after 15 seconds.
     */
    private val threadPoolExecutor: ExecutorService by lazy {
        downloadConfig.threadPoolExecutor ?: ThreadPoolExecutor(
            0, Int.MAX_VALUE,
            15L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            DefaultFactory()
        )
    }

    /**
     * Defaults to Util.generateCacheKey. setUp replaces it only when given a non-null generator,
     * and the private setter keeps outside code from changing it.
     */
    final override var cacheKeyGenerator: CacheKeyGenerator = object : CacheKeyGenerator {
        override fun generateCacheKey(start: Long, end: Long, url: String): String {
            return Util.generateCacheKey(start, end, url)
        }
    }
        private set

    @SuppressLint("ApplySharedPref", "CommitPrefEdits")
    private fun saveTotalSize(totalSize: Long) {
        val lineKey = cacheKeyGenerator.generateCacheKey(downloadConfig.start, downloadConfig.downloadSize, downloadConfig.url)
        FileDownloader.context.getSharedPreferences(lineKey, Context.MODE_PRIVATE)
            .edit()
            .putLong(Constant.TOTAL_SIZE, totalSize)
            .commit()
    }

    @SuppressLint("ApplySharedPref", "CommitPrefEdits")
    override fun clearCache() {
        val lineKey = cacheKeyGenerator.generateCacheKey(downloadConfig.start, downloadConfig.downloadSize, downloadConfig.url)
        // app dir/shared_prefs/<lineKey>.xml
        FileDownloader.context.getSharedPreferences(lineKey, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()
        val file = File(FileDownloader.context.filesDir.parent + "/shared_prefs/" + lineKey + ".xml")
        if (file.exists()) {
            try {
                file.delete()
            } catch (e: Exception) {

            }
        }
        DbManager.getInstance().delete(lineKey)
    }

    /**
     * Returns at once. Sizing, file setup and splitting run on a pool thread, and each range task
     * is queued on that same pool.
     */
    final override fun execute() {
        threadPoolExecutor.execute(object : Runnable {
            override fun run() {
                try {
                    var start = downloadConfig.start
                    totalSize = downloadConfig.downloadSize
                    val partSize: Long
                    if (totalSize > 0) {
                        // The +1 makes partSize × threadCount exceed the size. E.g. start 0, 10
                        // bytes, 3 threads gives partSize 4 and ranges 0–3, 4–7, 8–9. A
                        // threadCount of 0 throws here and is reported as a failed download.
                        partSize = downloadConfig.downloadSize / downloadConfig.threadCount + 1
                    } else {
                        // Requests the whole range only to read its content length, then closes
                        // the body stream without reading it.
                        val response = download(0, Long.MAX_VALUE)
                        if (!response.isSuccessful()) {
                            throw DownloadException(
                                DownloadException.RESULT_GET_CONTENT_LENGTH_FAILED,
                                "get file's size failed"
                            )
                        }
                        totalSize = response.getContentLength()
                        Util.close(response.getInputStream())
                        // Same split as above, based on the probed size, e.g. 10 bytes over 3
                        // threads gives 4.
                        partSize = totalSize / downloadConfig.threadCount + 1
                    }
                    //保存下载内容总大小
                    saveTotalSize(totalSize)

                    // Runs before any range task starts, so the progress reported is the byte
                    // count already recorded in DbManager under this key.
                    downloadCallback?.onProgress(
                        totalSize,
                        getDownloadedSize(
                            cacheKeyGenerator.generateCacheKey(
                                downloadConfig.start,
                                downloadConfig.downloadSize,
                                downloadConfig.url
                            )
                        )
                    )
                    // If Util.checkStorage rejects totalSize, onFailed gets
                    // RESULT_INSUFFICIENT_STORAGE and no range task is queued.
                    if (Util.checkStorage(totalSize)) {
                        val file = File(downloadConfig.savePath)
                        if (!file.exists()) {
                            // If the direct parent is missing, mkdirs creates it with every
                            // missing ancestor and the loop stops. If it exists, the loop only
                            // climbs to the root.
                            var parentFile = file.parentFile
                            while (parentFile != null) {
                                if (!parentFile.exists()) {
                                    parentFile.mkdirs()
                                    break
                                } else {
                                    parentFile = parentFile.parentFile
                                }
                            }
                            file.createNewFile()
                        }
                        val accessFile = RandomAccessFile(file, "rw")
                        // Preallocates the file to totalSize. use closes this handle at once.
                        accessFile.use { it.setLength(totalSize) }
                        // Exactly threadCount tasks are queued. With start 0, 10 bytes and
                        // partSize 4, the third pass gets 8 + 4 = 12 > 10 and takes the else
                        // branch.
                        for (i in 0 until downloadConfig.threadCount) {
                            // Ends are inclusive, so a full part covers start to temp - 1 and the
                            // next one begins at temp.
                            if (start + partSize <= totalSize) {
                                val temp = start + partSize
                                threadPoolExecutor.execute(
                                    DownloadTaskFactory.createTask(
                                        this@BaseDownloadManager,
                                        totalSize,
                                        start,
                                        temp - 1,
                                        downloadConfig.url,
                                        file,
                                        downloadCallback
                                    )
                                )
                                start = temp
                            } else {
                                // The last part runs to totalSize - 1 (inclusive) and does not advance start.
                                threadPoolExecutor.execute(
                                    DownloadTaskFactory.createTask(
                                        this@BaseDownloadManager,
                                        totalSize,
                                        start,
                                        totalSize - 1,
                                        downloadConfig.url,
                                        file,
                                        downloadCallback
                                    )
                                )
                            }

                        }
                    } else {
                        downloadCallback?.onFailed(
                            DownloadException(
                                DownloadException.RESULT_INSUFFICIENT_STORAGE,
                                "insufficient storage"
                            )
                        )
                    }
                } catch (e: Throwable) {
                    // Any throwable during planning lands here, including the probe failure above,
                    // and is reported as RESULT_DOWNLOAD_FAILED with its original message, so the
                    // probe's own result code is replaced.
                    downloadCallback?.onFailed(
                        DownloadException(
                            DownloadException.RESULT_DOWNLOAD_FAILED,
                            e.message ?: "unknown error"
                        )
                    )
                }
            }
        })
    }

    /**
     * Adds the downloaded field of every DbManager row for the key, and gives 0 when the list is
     * null or empty.
     */
    override fun getDownloadedSize(key: String): Long {
        var downloadedSize = 0L
        val downloadInfoList = DbManager.getInstance().getDownloadInfoList(key)
        downloadInfoList?.forEach { downloadInfo ->
            downloadedSize += downloadInfo.downloaded
        }
        return downloadedSize
    }

    /**
     * Returns what saveTotalSize stored for this key, or 0 if nothing was saved or clearCache has
     * cleared it.
     */
    override fun getTotalSize(key: String):Long {
        val shared = FileDownloader.context.getSharedPreferences(key, Context.MODE_PRIVATE)
        return shared.getLong(Constant.TOTAL_SIZE, 0)
    }

    /**
     * Must run before execute or clearCache. The callback is always wrapped in a
     * DownloadCallbackProxy given threadCount, even when it is null, and a null generator keeps
     * the current one.
     */
    override fun setUp(
        downloadConfig: DownloadConfig,
        cacheKeyGenerator: CacheKeyGenerator?,
        downloadCallback: DownloadCallback?
    ) {
        this.downloadConfig = downloadConfig
        this.downloadCallback = DownloadCallbackProxy(this, downloadCallback, downloadConfig.threadCount)
        if (cacheKeyGenerator != null) {
            this.cacheKeyGenerator = cacheKeyGenerator
        }
    }


    /**
     * Threads are named FileDownloader-thread-1, -2 and so on, and join the security manager's
     * group when one is set, otherwise the group of the thread that built the factory.
     */
    class DefaultFactory : ThreadFactory {

        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
            namePrefix = "FileDownloader-thread-"
        }

        override fun newThread(r: Runnable): Thread {
            // getAndIncrement keeps numbers unique across concurrent calls.
            return Thread(group, r, namePrefix + threadNumber.getAndIncrement())
        }
    }
}
