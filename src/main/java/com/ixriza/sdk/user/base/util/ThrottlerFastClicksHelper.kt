/*
 * Rejects a repeat of the same tag within MIN_CLICK_INTERVAL milliseconds, and keeps only the last
 * accepted tag and time in shared state.
 */
package com.ixriza.sdk.user.base.util

import android.os.SystemClock

/**
 * 防止重复压入或多个相同的FRAGMENT弹出
 * tag:Fragment标签，确保标签的唯一性
 */
object ThrottlerFastClicksHelper {
    const val MIN_CLICK_INTERVAL = 1000

    @JvmField
    var previousTag = ""

    @JvmField
    var lastClickTime: Long = 0

    /**
     * Example for one tag A: a call at 0 passes, a call at 500 fails, and a call at 1000 passes. A
     * rejected call does not update lastClickTime, so repeated presses do not extend the window.
     */
    fun isEffectiveClick(currentTag: String): Boolean {
        val currentClickTime = SystemClock.elapsedRealtime()
        if (previousTag == currentTag && currentClickTime - lastClickTime < MIN_CLICK_INTERVAL) {
            return false
        }

        previousTag = currentTag
        lastClickTime = currentClickTime
        return true
    }
}
