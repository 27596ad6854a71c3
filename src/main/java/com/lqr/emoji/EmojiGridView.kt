/*
 * GridView that watches touches in dispatchTouchEvent and notifies a listener when a press ends. A
 * press ends on up or cancel, or when a move drifts from the down point by at least the touch
 * slop. Every event is still passed to the normal GridView handling, so scrolling and item clicks
 * behave as usual.
 */
package com.lqr.emoji

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.GridView
import androidx.annotation.RequiresApi
import com.ixriza.sdk.component.util.LogUtil
import kotlin.math.abs

class EmojiGridView : GridView {
    companion object {
        /**
         * Shared by all instances. Each constructor overwrites it with its context's scaled touch
         * slop, so the most recently built view sets it, and 10 applies only before any view is
         * built.
         */
        var ScrollThreshold = 10.toFloat()
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN. Move distance is measured from them.
     */
    var startX = 0f
    var startY = 0f

    constructor(context: Context?) : super(context) {
        ScrollThreshold = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        ScrollThreshold = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    }

    constructor(context: Context?, attrs: AttributeSet?, defstyleAttr: Int) : super(context, attrs, defstyleAttr) {
        ScrollThreshold = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defstyleAttr: Int, defStyleRes: Int) : super(context, attrs, defstyleAttr, defStyleRes) {
        ScrollThreshold = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean { //重写dispatchTouchEvent
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.rawX
                startY = ev.rawY
            }
            // Example with a slop of 8 and a down at x 100: a move to x 108 fires and a move to
            // 107 doesn't. The listener fires on every such move, not just once.
            MotionEvent.ACTION_MOVE ->
                if (abs(ev.rawX - startX) >= ScrollThreshold ||
                    abs(ev.rawY - startY) >= ScrollThreshold) {
                    if (null != onItemLongClickUpListener) {
                        onItemLongClickUpListener!!.onItemLongClickUp()
                    }
                    LogUtil.e("ACTION_MOVE===startX:"+startX+" startY:"+startY
                            +" x:"+ abs(ev.rawX - startX)+" y:"+ abs(ev.rawY - startY) )
                }
            // The listener fires here whether or not a move already fired it.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (null != onItemLongClickUpListener) {
                    onItemLongClickUpListener!!.onItemLongClickUp()
                    LogUtil.e("ACTION:"+ev.action)
                }
            }
            else -> {
            }
        }
        // The event is never consumed here. The super result decides that.
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(ev)
    }

    /**
     * 事件回调
     */
    var onItemLongClickUpListener: OnItemLongClickUpListener? = null

    interface OnItemLongClickUpListener { //事件回调
        fun onItemLongClickUp()
    }
}
