package com.ixriza.im.util

import android.content.Context
import java.io.File

object FileUtils {
    /**
     * Zips the IM's log folder (IMLogUtil.openXlog's) to xlog.zip and the whole files dir to db.zip,
     * both in external cache; errors are only printed.
     */
    fun exportLogsAndDbToSdcard(context: Context) {
        try {
            val file = File(context.externalCacheDir, "marssample/log")
            val filesDir = context.filesDir
            val sDCardPath = context.externalCacheDir
            if (file.exists()) {
                try {
                    ZipUtils.ZipFolder(
                        file.absolutePath,
                        File(sDCardPath, "xlog.zip").absolutePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Has its own catch, so this zip still runs if the log zip failed.
            if (filesDir.exists()) {
                try {
                    ZipUtils.ZipFolder(
                        filesDir.absolutePath,
                        File(sDCardPath, "db.zip").absolutePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
