/*
 * Extension helpers for Activity, Fragment and Context that read screen size and orientation, look
 * up resources by id or by name, and read or set the autofill importance of the activity's root
 * layout. The two autofill helpers target the same view: the first child of android.R.id.content,
 * when both it and the content view are ViewGroups. A value read through
 * defaultImportantForAutofill can therefore be handed back to setImportantForAutofillNo to restore
 * it. Both give null or do nothing below API 26.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.user.base.StringFog

val Activity.defaultImportantForAutofill: Int?
    get() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        // A content view or first child that is not a ViewGroup, or a content view with no
        // children, yields null.
        return findViewById<View>(android.R.id.content)
            ?.let { it as? ViewGroup }
            ?.getChildAt(0)
            ?.let { it as? ViewGroup }
            ?.importantForAutofill
    }

val Activity.screenHeight: Int
    get() = ScreenUtil.getScreenHeight(this)

val Activity.screenWidth: Int
    get() = ScreenUtil.getScreenWidth(this)

fun Fragment.isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


val Activity.isLandscape: Boolean
    get() =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.getWidgetId(name: String): Int? {
    // Resources.getIdentifier returns 0 when no resource matches, so a missing name comes back as
    // 0, never as null.
    return resources.getIdentifier(name, StringFog.decrypt(""), this.packageName)
}

fun Activity.setImportantForAutofillNo(model: Int?) {
    // A null model leaves the current setting unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && model != null) {
        findViewById<View>(android.R.id.content)
            ?.let { it as? ViewGroup }
            ?.getChildAt(0)
            ?.let { it as? ViewGroup }
            ?.importantForAutofill = model
    }
}


fun Fragment.getStringById(@StringRes stringId:Int):String{
    var value = ""
    try {
        // Any getString failure, such as an unknown id or a fragment that is not attached, is
        // swallowed, and the empty string is returned.
        value = resources.getString(stringId)
    }catch (e:Exception){

    }
    return value
}




fun Context.getStringById(@StringRes stringId:Int):String{
    var value = ""
    try {
        // As in the Fragment variant, an unknown id yields the empty string instead of an
        // exception.
        value = resources.getString(stringId)
    }catch (e:Exception){

    }
    return value
}
