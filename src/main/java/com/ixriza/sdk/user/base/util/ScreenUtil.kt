package com.ixriza.sdk.user.base.util

import android.app.Activity

object ScreenUtil {
    /** the height of the system navigation bar, 0 when the system has none */
    @JvmStatic
    fun getNavigationBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}

fun getScreenWidth(activity: Activity): Int = activity.screenWidth
