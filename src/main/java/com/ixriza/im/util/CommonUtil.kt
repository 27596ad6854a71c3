/*
 * Exposes the host Application through IxriZaCore and a lazily computed version string reduced to
 * major.minor.0.
 */
package com.ixriza.im.util

import android.app.Application
import com.ixriza.sdk.core.IxriZaCore

object CommonUtil {

    /**
     * 获取Application
     */
    @JvmStatic
    val application: Application
        get() = IxriZaCore.getApplication()


    /**
     * "2.7.104" splits into three parts and yields "2.7.0"; if fewer than two parts exist, the
     * index failure returns the unchanged string.
     */
    val imVersion by lazy {
        val imVersion = "2.7.104"
        try {
            val parts = imVersion.split(".")
            "${parts[0]}.${parts[1]}.0"
        } catch (e: Exception) {
            imVersion
        }

    }
}
