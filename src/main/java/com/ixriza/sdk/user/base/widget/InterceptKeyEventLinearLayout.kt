/*
 * Lets a screen built on this layout take the back key itself instead of the usual handling.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout

/** a LinearLayout that hands the back key to its listener */
class InterceptKeyEventLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnKeyBackListener {
        fun onKeyBack()
    }

    private var onKeyBackListener: OnKeyBackListener? = null

    fun setOnKeyBackListener(listener: OnKeyBackListener?) {
        onKeyBackListener = listener
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val listener = onKeyBackListener
        // With a listener set, both the down and the up event of back are consumed, and the
        // listener runs once, on the up; without one, keys dispatch as usual.
        if (listener != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                listener.onKeyBack()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
