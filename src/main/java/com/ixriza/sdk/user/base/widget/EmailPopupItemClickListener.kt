/*
 * Handles a tap on a popup row: reports the chosen account to the input view's listener first,
 * then writes its name into the email field and drops focus.
 */
package com.ixriza.sdk.user.base.widget

import android.widget.EditText
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.ItemClickListener

class EmailPopupItemClickListener(
    private val inputView: EmailInputView
) : ItemClickListener<UserListInfo> {

    override fun onItemClicked(position: Int, item: UserListInfo) {
        inputView.listener?.onEmailSelected(item)
        inputView.findViewById<EditText>(R.id.etEmail)?.setText(item.name)
        inputView.findViewById<EditText>(R.id.etEmail)?.clearFocus()
    }
}
