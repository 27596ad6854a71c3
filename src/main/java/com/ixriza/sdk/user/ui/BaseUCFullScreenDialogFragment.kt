/*
 * Base for full-screen dialogs: setup runs after the view is created, and full screen is applied
 * again when the dialog is shown and on every resume.
 */
package com.ixriza.sdk.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ixriza.sdk.user.base.util.fullScreen
import com.ixriza.sdk.user.base.util.hideNavigation

abstract class BaseUCFullScreenDialogFragment : BaseDialogFragment() {
    fun closeDialog(){
        dismissAllowingStateLoss()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()

        // The window stays unfocusable until it is shown; the flag is then cleared and full screen
        // applied. Navigation is hidden again on dismiss.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog?.setOnShowListener {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            fullScreen(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideNavigation()
    }

    override fun onResume() {
        super.onResume()
        fullScreen(this)
    }

    abstract fun setup()
}
