/*
 * Reads the current wall-clock time, in milliseconds or truncated to whole seconds.
 */
package com.ixriza.sdk.component.advert.base.util

object DateUtil {

    fun getCurrentTimeByMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getCurrentTimeBySeconds(): Long {
        return System.currentTimeMillis() / 1000
    }
}
