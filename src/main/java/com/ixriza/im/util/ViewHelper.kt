/*
 * Turns raw touch events on a view into long-press callbacks: handleLongTouch installs the
 * listener and handleOnTouch tracks each gesture. Gesture state lives in this object's fields and
 * is shared by every registered view. ACTION_DOWN must reset that state before MOVE events are
 * judged.
 */
package com.ixriza.im.util

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.ixriza.sdk.component.util.LogUtil

object ViewHelper {
    /**
     * 长按持续时间
     */
    const val longClickThreshold = 300

    /**
     * 当前事件是否被处理
     */
    private var handled = false

    /**
     * 当前手势中 onLongClickUp 是否已因滑动回调
     */
    private var longClickUpInvoked = false

    /**
     * touch start Y
     */
    private var startY = 0F

    /**
     * touch start X
     */
    private var startX = 0F

    /**
     * 滑动的距离(并判断是不是点击事件)
     */
    var scrollThreshold = 10

    private fun findFirstViewGroup(view: View?): ViewGroup? {
        val parent = view?.parent
        return if (parent is ViewGroup) {
            parent
        } else {
            parent?.let { findFirstViewGroup(it as View) }
        }
    }

    @JvmStatic
    fun handleLongTouch(
        view: View,
        parentView: ViewGroup?,
        onLongClick: () -> Unit,
        onLongClickUp: () -> Unit
    ) {
        // Overwrites the shared threshold with the device touch slop, so the most recently
        // registered view's value applies to all views.
        scrollThreshold = ViewConfiguration.get(view.context).scaledTouchSlop
        LogUtil.e("滑动阈值:$scrollThreshold")
        val rect =
            Rect(
                0,
                0,
                Int.MAX_VALUE,
                Int.MAX_VALUE
            )
        view.let {
            // 长按监听返回 false，长按判断交由触摸事件处理
            it.isLongClickable = true
            it.setOnLongClickListener { false }
            it.setOnTouchListener { v, event ->
                handleOnTouch(v, parentView, event, onLongClick, onLongClickUp)
            }
        }
    }

    /**
     * Always returns false, so the view's own touch handling still receives every event.
     */
    private fun handleOnTouch(
        v: View?, parentView: ViewGroup?, event: MotionEvent,
        onLongClick: () -> Unit,
        onLongClickUp: () -> Unit
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Fires on every release, even after a drag already invoked it, so onLongClickUp
                // can run twice in one gesture.
                onLongClickUp.invoke()
            }
            MotionEvent.ACTION_MOVE -> {
                // Long press is judged only on MOVE events, so a perfectly still finger may delay
                // onLongClick. Example: down at 0 ms and a move at 320 ms gives 320 ≥ 300, so it
                // fires.
                if ((event.eventTime - event.downTime) >= longClickThreshold) {
                    if (!handled) {
                        onLongClick.invoke()
                        handled = true
                    } else if (!longClickUpInvoked && (Math.abs(event.rawX - startX) >= scrollThreshold || Math.abs(
                            event.rawY - startY
                        ) >= scrollThreshold)
                    ) { // 长按触发后，手指滑动超过阈值则回调 onLongClickUp
                        onLongClickUp.invoke()
                        handled = true
                        longClickUpInvoked = true
                    }
                } else if (!longClickUpInvoked && (Math.abs(event.rawX - startX) >= scrollThreshold || Math.abs(event.rawY - startY) >= scrollThreshold)) {
                    // 手指在长按阈值之前移动超过阈值，也回调 onLongClickUp
                    onLongClickUp.invoke()
                    // Setting handled here makes a later MOVE past 300 ms skip onLongClick, so an
                    // early drag cancels the long press.
                    handled = true
                    longClickUpInvoked = true
                }
                LogUtil.e(
                    "ACTION_MOVE===startX:$startX startY:$startY x:${Math.abs(event.rawX - startX)} y:${
                        Math.abs(
                            event.rawY - startY
                        )
                    }"
                )
            }
            MotionEvent.ACTION_DOWN -> {
                handled = false
                longClickUpInvoked = false
                startX = event.rawX
                startY = event.rawY
                // Stops the parent from intercepting the gesture, so MOVE and UP events keep
                // arriving here.
                parentView?.requestDisallowInterceptTouchEvent(true)
            }
        }
        // not consume events
        return false
    }
}
