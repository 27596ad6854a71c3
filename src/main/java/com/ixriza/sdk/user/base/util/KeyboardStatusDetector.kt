/*
 * Watches the global layouts of a fragment's view and tells one listener each time the soft
 * keyboard is judged to appear or go away.
 */
package com.ixriza.sdk.user.base.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

/** tells when the soft keyboard shows or hides over a fragment's view */
class KeyboardStatusDetector {

    interface KeyboardVisibilityListener {
        fun onVisibilityChanged(keyboardVisible: Boolean)
    }

    private var listener: KeyboardVisibilityListener? = null
    private var view: View? = null
    private var keyboardVisible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = view ?: return@OnGlobalLayoutListener
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        val height = root.rootView.height
        // Shown when more than a quarter of the root view lies below the visible frame: for a 2000
        // px root, bottom 1200 hides 800 > 500, so shown; bottom 1900 hides 100, so hidden.
        val nowVisible = height > 0 && height - visible.bottom > height / 4
        if (nowVisible != keyboardVisible) {
            keyboardVisible = nowVisible
            listener?.onVisibilityChanged(nowVisible)
        }
    }

    /**
     * Call this once the fragment's view exists; before that the view is null and no listener is
     * added.
     */
    fun registerFragment(fragment: Fragment): KeyboardStatusDetector {
        view = fragment.view
        view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        return this
    }

    fun setmVisibilityListener(listener: KeyboardVisibilityListener?): KeyboardStatusDetector {
        this.listener = listener
        return this
    }

    fun unregister() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        view = null
    }
}
