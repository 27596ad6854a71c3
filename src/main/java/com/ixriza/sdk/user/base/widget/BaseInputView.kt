/*
 * An abstract LinearLayout base that takes ownership of one EditText and routes its text, focus
 * and keyboard-action events into open hooks that subclasses override. setEditText must run first,
 * because every IME setter writes imeOptions on the stored EditText and does nothing while it is
 * null. Keyboard actions are dispatched by action id: search and done go through overridable
 * handlers that notify imeActionListener, and next moves focus to nextFocusView. The done handler
 * can also press a linked SendButton. The listener fields are plain properties, and setting one
 * replaces the previous value.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

abstract class BaseInputView : LinearLayout {
    var afterTextChanged: EditTextAfterTextChanged? = null
    var focusChangeListener: EditTextFocusChangeListener? = null
    /**
     * A single field serves both search and done, so whichever of setImeActionSearch and
     * setImeActionDone ran last decides the callback.
     */
    private var imeActionListener : EditTextImeActionListener? = null
    /**
     * Clicked on the done action only while it is enabled.
     */
    private var actionButton: SendButton? = null

    private var innerEditText: EditText? = null
    /**
     * Target for IME_ACTION_NEXT; while it is null, the next action falls back to TextView's
     * default handling.
     */
    var nextFocusView: View? = null

    interface EditTextAfterTextChanged {
        fun onAfterTextChanged(text: String?)
    }

    interface EditTextFocusChangeListener {
        fun onFocusChange(hasFocus : Boolean)
    }

    interface EditTextImeActionListener{
        fun onEditorAction()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The default hooks are empty, so subclasses override only the events they need.
     */
    open fun onAfterTextChanged(editable: Editable?) {}

    open fun onBeforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    open fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    open fun onFocusChanged(v: View?, hasFocus: Boolean) {}

    open fun onEditorActionSearch(v: TextView?, actionId: Int, event: KeyEvent?) : Boolean {
        imeActionListener?.onEditorAction()
        // Returning true consumes the search action even when no listener is set.
        return true
    }

    open fun onEditorActionDone(v: TextView?, actionId: Int, event: KeyEvent?) :Boolean {
        imeActionListener?.onEditorAction()
        actionButton?.takeIf {
            it.isEnabled
        }?.apply {
            performClick()
        }
        // Returning false lets TextView still apply its default handling for the done action after
        // the listener and button have run.
        return false
    }

    /**
     * One watcher instance per view; calling setEditText twice on the same EditText adds it twice
     * and every hook then runs twice.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            onAfterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            onBeforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The qualifier is required because a bare onTextChanged inside this object would call
            // the watcher's own method and recurse forever.
            this@BaseInputView.onTextChanged(s, start, before, count)
        }
    }
    val textFocusChangeListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            onFocusChanged(v, hasFocus)
        }
    }

    fun setEditText(editText: EditText?) {
        this.innerEditText = editText
        innerEditText?.addTextChangedListener(textWatcher)
        // This replaces any focus listener already set on the EditText.
        innerEditText?.onFocusChangeListener = textFocusChangeListener
        innerEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                return when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        onEditorActionSearch(v, actionId, event)
                    }
                    EditorInfo.IME_ACTION_NEXT -> {
                        if (nextFocusView != null) {
                            nextFocusView?.requestFocus()
                            // Consumed only when there is a target, e.g. pressing next on a
                            // password field moves focus to the field set by setNextFocusEditText.
                            true
                        } else {
                            false
                        }
                    }

                    EditorInfo.IME_ACTION_DONE -> {
                        onEditorActionDone(v, actionId, event)
                    }
                    else -> {
                        // Other action ids are left to TextView's default handling.
                        false
                    }
                }
            }
        })
    }

    fun getEditText() : EditText? {
        return innerEditText
    }

    fun setEditTextAfterTextChanged(onAfterTextChanged: EditTextAfterTextChanged) {
        afterTextChanged = onAfterTextChanged
    }

    fun setEditTextFocusChangeListener(onFocusChange: EditTextFocusChangeListener) {
        focusChangeListener = onFocusChange
    }

    fun setImeActionNext(){
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor,
        // and it is combined with the chosen action id.
        innerEditText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
    }

    fun setImeActionSearch(imeActionSearch: EditTextImeActionListener? = null){
        innerEditText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        // The default null argument clears a previously set listener.
        this.imeActionListener = imeActionSearch
    }

    fun setImeActionDone(imeActionDone: EditTextImeActionListener? = null){
        innerEditText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
        this.imeActionListener = imeActionDone
    }

    fun setImeActionDoneAndRelatedButton(doneButton: SendButton?){
        innerEditText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
        // Leaves imeActionListener unchanged, so an earlier done or search listener still fires
        // before the button click.
        this.actionButton = doneButton
    }


    /**
     * 设置输入完成焦点跳转
     */
    fun setNextFocusEditText(editText: EditText?) {
        this.nextFocusView = editText
    }
}
