/*
 * Builds a dropdown PopupWindow that lists accounts under an anchor view and exposes userList, the
 * click listener and the empty callback for EmailListPopupAdapter. The content view is inflated
 * and set before rvEmail is first touched, because rvEmail's lazy lookup reads rootView.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.ItemClickListener

class EmailListPopupWindow(
    activity: Context,
    anchor: View,
    val userList: List<UserListInfo>,
    val onItemClickListener: ItemClickListener<UserListInfo>,
    val onEmailEmpty: () -> Unit
) : PopupWindow() {

    private lateinit var rootView: View

    private val rvEmail: RecyclerView by lazy {
        rootView.findViewById(R.id.rvEmail)
    }

    init {
        rootView = LayoutInflater.from(activity).inflate(R.layout.uc_email_list_popup, null)
        contentView = rootView
        isFocusable = true
        isOutsideTouchable = true

        rvEmail.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvEmail.adapter = EmailListPopupAdapter(this, activity)

        this.setBackgroundDrawable(BitmapDrawable())
        // The anchor may not be laid out yet, so this can be zero; EmailInputView resets the width
        // in onSizeChanged.
        width = anchor.width
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isFocusable = false

        // From Android Q the public setter keeps the popup on screen. Older releases call, by
        // reflection, a Boolean method with a decoded name, passing true, and any lookup or call
        // failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setIsClippedToScreen(true)
        } else {
            try {
                val method = PopupWindow::class.java
                    .getMethod(StringFog.decrypt(""), Boolean::class.java)
                method.invoke(this, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
