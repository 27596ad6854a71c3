/*
 * Ties a button's enabled state to the text of its input fields, and gives it a busy label while a
 * request runs.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton

/**
 * The button that sends a form: enabled only while each related input has text; start() shows
 * it busy (no clicks) until stop()
 */
class SendButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private val relatedEditTexts = mutableListOf<EditText>()
    private var idleText: CharSequence? = null

    fun addRelatedEditText(editText: EditText?) {
        editText ?: return
        relatedEditTexts.add(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateEnabled()
            }
        })
        // Run at once, so the button reflects text already in the field and not only later edits.
        updateEnabled()
    }

    private fun updateEnabled() {
        isEnabled = relatedEditTexts.all { !it.text.isNullOrEmpty() }
    }

    fun start() {
        // The guard keeps the first saved label when start() is called twice, so stop() does not
        // restore the "…".
        if (idleText == null) {
            idleText = text
            text = "…"
            // Blocking clicks instead of disabling the button leaves its enabled state to the text
            // watchers while busy.
            isClickable = false
        }
    }

    fun stop() {
        idleText?.let { text = it }
        idleText = null
        isClickable = true
    }
}
