/*
 * Downloader helpers: a url-based cache key, quiet closing, an external-storage space check and
 * Base64 encoding.
 */
package com.ixriza.sdk.component.downloader

import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Base64
import java.io.Closeable
import java.nio.charset.Charset

object Util {
    /**
     * Encodes url alone through base64; start and end do not enter the key.
     */
    fun generateCacheKey(start: Long, end: Long, url: String): String {
        return base64(url)
    }

    /**
     * Exceptions from close are swallowed, so cleanup in a finally block does not replace the
     * original error.
     */
    fun close(closeable: Closeable?) {
        closeable?.let {
            try {
                it.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 判断sdcard是否存在
     */
    private fun existsSdcard(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * 检查存储空间是否足够
     */
    fun checkStorage(needSpace: Long): Boolean {
        // The comparison is strict, and the size is 0 when storage is not mounted, so every
        // non-negative request fails then.
        return getDiskAvailableSize() > needSpace
    }

    /**
     * 返回sdcard可用大小
     */
    private fun getDiskAvailableSize(): Long {
        if (!existsSdcard()) return 0
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.absolutePath)
        val blockSize: Long
        val availableBlocks: Long
        // The long getters exist from API 18; older levels use the int getters, widened before
        // multiplying to avoid int overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.blockSizeLong
            availableBlocks = stat.availableBlocksLong
        } else {
            blockSize = stat.blockSize.toLong()
            availableBlocks = stat.availableBlocks.toLong()
        }
        return availableBlocks * blockSize
    }

    fun base64(url: String): String {
        // Returns an empty string if encoding throws.
        return try {
            Base64.encodeToString(url.toByteArray(Charset.forName("utf-8")), Base64.DEFAULT)
        } catch (e: Exception) {
            ""
        }
    }
}
