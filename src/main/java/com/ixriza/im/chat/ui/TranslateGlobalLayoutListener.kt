/*
 * Scrolls the IMFragment message list to the position equal to the message count after the next
 * layout, then unregisters itself so it fires only once.
 */
package com.ixriza.im.chat.ui

import android.view.ViewTreeObserver

class TranslateGlobalLayoutListener(private val fragment: IMFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (fragment.recyclerView != null) {
            fragment.recyclerView?.smoothScrollToPosition(fragment.adapter!!.messages!!.size)
        }
        fragment.recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}
