/*
 * Acts as a one-shot layout callback for IMFragment that scrolls the message list to the position
 * equal to the message count and hides the new-load count bar.
 */
package com.ixriza.im.chat.ui

import android.view.View
import android.view.ViewTreeObserver

class MessagesLiveDataGlobalLayoutListener(private val fragment: IMFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (fragment.recyclerView != null) {
            fragment.recyclerView!!.smoothScrollToPosition(
                fragment.adapter!!.messages!!.size
            )
        }
        if (fragment.newLoadNumLinearLayout != null) {
            fragment.newLoadNumLinearLayout!!.visibility = View.GONE
        }
        // Removing itself after the first call keeps later layouts from scrolling again. This only
        // detaches it if it was registered on the recyclerView's observer.
        fragment.recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}
