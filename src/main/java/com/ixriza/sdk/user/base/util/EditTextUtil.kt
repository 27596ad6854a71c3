/*
 * Wires EditText widgets to helper views and to the Android autofill service.
 * registerDeleteListener and togglePwd attach listeners that last as long as the widgets do, so
 * each is meant to be called once per widget: a second registerDeleteListener call adds another
 * text watcher, while a second togglePwd call replaces the checkbox listener. The autofill helpers
 * do nothing below API 26 and log any exception instead of rethrowing it. requestFocusNotEmpty
 * moves focus only to a field that is still empty.
 */
package com.ixriza.sdk.user.base.util

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.CheckBox
import android.widget.EditText

import com.ixriza.sdk.component.util.LogUtil

object EditTextUtil {

    fun registerDeleteListener(editText: EditText?, delView: View?) {
        // Clearing the text fires afterTextChanged below, which hides the delete view; until the
        // first edit, the view keeps whatever visibility the layout gave it.
        delView?.setOnClickListener { editText?.setText("") }
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any non-empty text, even a single space, shows the delete view.
                if (TextUtils.isEmpty(s.toString())) {
                    delView?.visibility = View.GONE
                } else {
                    delView?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun requestAutoFillView(context: Context, editText: EditText?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && editText != null) {
            try {
                // Autofill is requested only for a field that takes part in autofill and has no
                // text yet, so no suggestion is asked for once the user has typed something.
                if (editText.isImportantForAutofill && TextUtils.isEmpty(editText.text?.toString())) {
                    context.getSystemService(AutofillManager::class.java)?.requestAutofill(editText)
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    fun setAutoFill(editText: EditText?, mode: Int, fillHint: String? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // only an empty hint is skipped; a null hint is passed through
                if (fillHint?.isEmpty() != true && editText != null) {
                    editText.setAutofillHints(fillHint)
                }
                // The mode is applied even when the hint was skipped, and a null editText makes
                // this a no-op.
                editText?.importantForAutofill = mode
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Only the checkbox listener is set here, so the field keeps its current transformation until
     * the box is first toggled.
     */
    fun togglePwd(editText: EditText?, checkBox: CheckBox?) {
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            // checked shows the password in plain text
            editText?.transformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
        }
    }

    fun requestFocusNotEmpty(editText: EditText?) {
        // A null editText or null text counts as empty; the null-checked call below then does
        // nothing for a null editText.
        if (editText?.text?.toString().isNullOrEmpty()) {
            editText?.requestFocus()
        }
    }
}
