/*
 * Builds a Glide cache signature from an image source string. A path under the app's files
 * directory also includes the file's modification time, so a rewritten file gets a new key.
 */
package com.ixriza.im.widgets

import android.content.Context
import com.bumptech.glide.load.Key
import java.io.File
import java.security.MessageDigest

class IMGlideKey(val url: String?, val context: Context): Key {
    // Local files also carry their modification time, so a changed file gets a new cache key
    private val key: String =
        if (isLocalPath()) {
            val file = File(url ?: "")
            if (file.isFile) {
                file.absolutePath + file.lastModified()
            } else {
                // A directory or missing file is keyed by its path alone.
                file.absolutePath
            }
        } else {
            url ?: ""
        }

    private fun isLocalPath(): Boolean {
        // A null url is never treated as local.
        return url?.startsWith(context.filesDir.absolutePath) ?: false
    }

    /**
     * Equality compares only the hash codes of the two key strings, not the strings themselves.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is IMGlideKey) {
            other.hashCode() == hashCode()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    /**
     * Kotlin's toByteArray encodes the key as UTF-8 before Glide digests it for the disk cache.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray())
    }
}
