/*
 * Fluent front end that gathers download settings on one shared instance and turns them into a
 * DownloadConfig for a lazily built DefaultDownloadManager. Callers begin with with(context),
 * chain the setters, then call download, which runs setUp and then execute on the manager. Each
 * setter writes to the shared instance, not the receiver, and returns it, so values stay set
 * across downloads until overwritten. The size queries go straight to the same manager.
 */
package com.ixriza.sdk.component.downloader

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.ThreadPoolExecutor

@SuppressLint("StaticFieldLeak")
class FileDownloader {
    /**
     * lateinit: reading context, url or savePath before it is set throws
     * UninitializedPropertyAccessException, so with, url and savePath must all precede download.
     */
    private lateinit var context: Context
    private lateinit var url: String
    private lateinit var savePath: String
    private var start: Long = 0L
    private var downloadSize: Long = 0L
    private var multiThreadThreshold: Long = 0L
    private var connectTimeout: Long = 0L
    private var readTimeout: Long = 0L
    var threadCount: Int = 1
    private var cacheKeyGenerator: CacheKeyGenerator? = null
    private var threadPoolExecutor: ThreadPoolExecutor? = null
    private var downloadCallback: DownloadCallback? = null

    private val httpManager: DownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DefaultDownloadManager()
    }

    companion object {
        /**
         * One instance per process; with only replaces its context, so settings from earlier
         * downloads carry over.
         */
        private val instance: FileDownloader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FileDownloader()
        }

        @JvmStatic
        fun with(context: Context): FileDownloader {
            instance.context = context
            return instance
        }

        /**
         * Read by DownloadTask at construction; throws if with was never called.
         */
        val context: Context
            get() = instance.context
    }

    fun url(url: String): FileDownloader {
        instance.url = url
        return instance
    }

    fun savePath(savePath: String): FileDownloader {
        instance.savePath = savePath
        return instance
    }

    fun setStart(start: Long): FileDownloader {
        instance.start = start
        return instance
    }

    fun downloadSize(downloadSize: Long): FileDownloader {
        instance.downloadSize = downloadSize
        return instance
    }

    fun multiThreadThreshold(threshold: Long): FileDownloader {
        instance.multiThreadThreshold = threshold
        return instance
    }

    fun connectTimeout(connectTimeout: Long): FileDownloader {
        instance.connectTimeout = connectTimeout
        return instance
    }

    fun readTimeout(readTimeout: Long): FileDownloader {
        instance.readTimeout = readTimeout
        return instance
    }

    fun threadCount(threadCount: Int): FileDownloader {
        instance.threadCount = threadCount
        return instance
    }

    fun threadPool(threadPoolExecutor: ThreadPoolExecutor): FileDownloader {
        instance.threadPoolExecutor = threadPoolExecutor
        return instance
    }

    fun cacheKeyGenerator(cacheKeyGenerator: CacheKeyGenerator): FileDownloader {
        instance.cacheKeyGenerator = cacheKeyGenerator
        return instance
    }

    fun downloadCallback(downloadCallback: DownloadCallback): FileDownloader {
        instance.downloadCallback = downloadCallback
        return instance
    }

    fun getDownloadedSize(key: String): Long {
        return httpManager.getDownloadedSize(key)
    }

    fun getTotalSize(key: String): Long {
        return httpManager.getTotalSize(key)
    }

    fun download() {
        // Several threads are used only above the threshold: with threshold 5,000,000, size
        // 4,000,000 gives one thread and 6,000,000 gives threadCount; with the default threshold
        // 0, any positive size uses threadCount.
        val config = DownloadConfig(
            url = url,
            start = start,
            downloadSize = downloadSize,
            connectTimeout = connectTimeout,
            readTimeout = readTimeout,
            savePath = savePath,
            threadCount = if (downloadSize > multiThreadThreshold) threadCount else 1,
            threadPoolExecutor = threadPoolExecutor
        )
        // setUp must come first so that execute sees this config, key generator and callback.
        httpManager.setUp(config, cacheKeyGenerator, downloadCallback)
        httpManager.execute()
    }
}
