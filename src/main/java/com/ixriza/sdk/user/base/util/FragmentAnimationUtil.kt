/*
 * Chooses fragment transition animations for open and close transactions, from either a horizontal
 * or a vertical set. Both factory methods first ask isAddTransitAnimation whether the fragment tag
 * and the activity's orientation allow an animation. Then they map the transit constant and the
 * enter flag to one of four anim resources. An unmatched transit value, a refused tag or a logged
 * loading exception all give null.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

import kotlin.jvm.JvmStatic

object FragmentAnimationUtil {

    /**
     * 创建水平方向的页面转换动画
     */
    @JvmStatic
    fun createHorizontalTransitAnimation(
        activity: Activity,
        fragmentTag: String?,
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        // Example: TRANSIT_FRAGMENT_OPEN with enter true loads in-from-right for the incoming
        // fragment, and with enter false loads out-to-left for the outgoing one.
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                return when (transit) {
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                        if (enter) {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_open_horizontal_in_from_right)
                        } else {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_open_horizontal_out_to_left)
                        }
                    }
                    // Close mirrors open: the returning fragment comes in from the left and the
                    // closing one leaves to the right.
                    FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                        if (enter) {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_close_horizontal_in_from_left)
                        } else {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_close_horizontal_out_to_right)
                        }
                    }
                    else -> null
                }
            } catch (e: Exception) {
                // A failed load is only logged, and control falls through to the null return
                // below.
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }

    /**
     * 创建垂直方向的页面转换动画
     */
    @JvmStatic
    fun createVerticalTransitAnimation(
        activity: Activity,
        fragmentTag: String?,
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        // Same gate as the horizontal variant, so a tag that is refused there is refused here too.
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                return when (transit) {
                    // Open slides the incoming fragment up from the bottom and pushes the outgoing
                    // one off the top.
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                        if (enter) {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_open_vertical_in_from_bottom)
                        } else {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_open_vertical_out_to_top)
                        }
                    }
                    // Close reverses open: the returning fragment comes down from the top and the
                    // closing one drops out at the bottom.
                    FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                        if (enter) {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_close_vertical_in_from_top)
                        } else {
                            AnimationUtils.loadAnimation(activity, R.anim.uc_close_vertical_out_to_bottom)
                        }
                    }
                    else -> null
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }

    /**
     * 是否有需要加入窗体转换动画的页面
     */
    @JvmStatic
    fun isAddTransitAnimation(activity: Activity, fragmentTag: String?): Boolean {
        // This tag is checked before the orientation test, so it always animates, even in
        // landscape.
        if (StringFog.decrypt("") == fragmentTag) {
            return true
        }
        // A tag equal to any of these four constants never animates, whatever the orientation.
        if (StringFog.decrypt("") == fragmentTag
            || StringFog.decrypt("") == fragmentTag
            || StringFog.decrypt("") == fragmentTag
            || StringFog.decrypt("") == fragmentTag) {
            return false
        }
        // Every other tag animates only when the activity's configuration is not landscape.
        return activity.isLandscape.not()
    }
}
