/*
 * Runs when the popup's last account is deleted: closes the input view's popup and hides its
 * dropdown arrow.
 */
package com.ixriza.sdk.user.base.widget

import android.view.View
import android.widget.ImageView
import com.ixriza.sdk.user.base.R

class EmailPopupDismissAction(private val inputView: EmailInputView) : () -> Unit {
    override fun invoke() {
        inputView.dismiss()
        val arrow = inputView.findViewById<ImageView>(R.id.ivArrow)
        arrow?.visibility = View.GONE
    }
}
