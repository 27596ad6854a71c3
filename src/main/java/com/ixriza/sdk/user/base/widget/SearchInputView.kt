/*
 * A horizontal search field that gives its etSearch EditText to BaseInputView and shows the
 * ivClose clear button only while the field is focused and non-empty. BaseInputView's text and
 * focus callbacks arrive in onAfterTextChanged and onFocusChanged, which update the button and
 * then forward to afterTextChanged and focusChangeListener.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R

class SearchInputView : BaseInputView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    ) {
        // Inflation must come before the findViewById lookups below.
        inflate(context, R.layout.uc_common_input_search, this)

        // The hint is read from the EmailInputView styleable. A missing value becomes empty and
        // leaves the layout's own hint in place.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        val textHint: String
        try {
            textHint = ta.getString(R.styleable.EmailInputView_textHint) ?: ""
        } finally {
            ta.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setEditText(findViewById(R.id.etSearch))
        // Clearing the text fires onAfterTextChanged, which hides the button because the text is
        // now empty. Focus and the soft keyboard are then restored.
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etSearch)?.setText("")
            findViewById<EditText>(R.id.etSearch)?.requestFocus()
            showSoftKeyword()
        }
        if (!TextUtils.isEmpty(textHint)) {
            findViewById<EditText>(R.id.etSearch)?.hint = textHint
        }
    }

    private fun showSoftKeyword() {
        val editText = findViewById<EditText>(R.id.etSearch)
        if (editText != null) {
            try {
                AppUtil.openInputMethod(editText)
            } catch (e: Exception) {
            }
        }
    }

    fun getText(): String {
        // If etSearch is missing, calling toString on the null text yields the string "null".
        return findViewById<EditText>(R.id.etSearch)?.text.toString()
    }

    override fun onAfterTextChanged(editable: Editable?) {
        // The comparison hasFocus() != false treats a missing EditText as focused, so in that case
        // only empty text hides the button.
        if (!TextUtils.isEmpty(editable?.toString())
            && findViewById<EditText>(R.id.etSearch)?.hasFocus() != false
        ) {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        }
        afterTextChanged?.onAfterTextChanged(editable?.toString())
    }

    override fun onFocusChanged(v: View?, hasFocus: Boolean) {
        findViewById<ImageView>(R.id.ivClose)?.visibility = if(hasFocus) {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etSearch)?.text?.toString())) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            View.GONE
        }
        focusChangeListener?.onFocusChange(hasFocus)
    }
}
