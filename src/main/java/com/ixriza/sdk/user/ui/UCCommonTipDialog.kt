/*
 * Builds a tip dialog with an optional title, a message and up to two buttons. Callers set each
 * value through a setter before calling show(). updateViews reads those values once, in
 * onViewCreated, so calls made after that do not change what is on screen. A button appears only
 * when its text is non-empty. Tapping it asks the dialog to dismiss and then calls that button's
 * listener. The dismiss callback runs from onDismiss, whatever closed the dialog.
 */
package com.ixriza.sdk.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

class UCCommonTipDialog : BaseDialogFragment() {

    fun interface OnNegativeButtonClickListener {
        fun onClick(view: View?)
    }

    fun interface OnPositiveButtonClickListener {
        fun onClick(view: View?)
    }

    /**
     * Held in plain fields rather than arguments, and read only by updateViews.
     */
    private var title: String? = null
    /**
     * The title stays hidden unless this is true, even when a title string was given.
     */
    private var titleVisible = false
    private var message: String? = null
    private var confirmText: String? = null
    private var cancelText: String? = null

    private var positiveListener: OnPositiveButtonClickListener? = null
    private var negativeListener: OnNegativeButtonClickListener? = null
    private var dismissCallback: (() -> Unit)? = null

    fun setTitle(visible: Boolean, title: String?) {
        this.title = title
        this.titleVisible = visible
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    /**
     * A null listener still shows a working button, as long as text is non-empty, and that button
     * only dismisses.
     */
    fun setPositiveButton(text: String?, listener: OnPositiveButtonClickListener?) {
        confirmText = text
        positiveListener = listener
    }

    fun setNegativeButton(text: String?, listener: OnNegativeButtonClickListener?) {
        cancelText = text
        negativeListener = listener
    }

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        dismissCallback = callback
    }

    fun show(activity: FragmentActivity) {
        // Adds the dialog to the activity's fragment manager with a tag from StringFog.decrypt.
        show(activity.supportFragmentManager, StringFog.decrypt(""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.uc_common_tip_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base handling for every dismissal, including button taps, since they call
        // dismiss(), and cancels.
        dismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateViews()
    }

    private fun updateViews() {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = title
        view?.findViewById<TextView>(R.id.tvTitle)?.visibility =
            if (titleVisible) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.tvContent)?.text = message
        // TextUtils.isEmpty is true for both null and "", so either value removes the button from
        // the layout with GONE.
        if (!TextUtils.isEmpty(confirmText)) {
            view?.findViewById<Button>(R.id.btnConfirm)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.btnConfirm)?.text = confirmText
            view?.findViewById<Button>(R.id.btnConfirm)?.setOnClickListener {
                // Dismissal is requested before the listener runs. The listener receives the
                // clicked button.
                dismiss()
                positiveListener?.onClick(it)
            }
        } else {
            view?.findViewById<Button>(R.id.btnConfirm)?.visibility = View.GONE
        }
        // The cancel button follows the same rule: it is shown only with non-empty text, and on a
        // tap it dismisses before calling negativeListener.
        if (!TextUtils.isEmpty(cancelText)) {
            view?.findViewById<Button>(R.id.btnCancel)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.btnCancel)?.text = cancelText
            view?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
                dismiss()
                negativeListener?.onClick(it)
            }
        } else {
            view?.findViewById<Button>(R.id.btnCancel)?.visibility = View.GONE
        }
    }
}
