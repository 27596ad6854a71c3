/*
 * Builds an email field with a clear button and an arrow that opens a dropdown of cached user
 * accounts. Each access of emailList reads UserLoginCacheManager again, but the popup gets the
 * list only once, when it is lazily built on first use. Picking a row goes through
 * EmailPopupItemClickListener, which notifies listener and fills the field. Deleting the last row
 * runs EmailPopupDismissAction, which closes the popup and hides the arrow. The overridden text
 * and focus hooks show the clear button only while the field has both text and focus.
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
import android.widget.LinearLayout
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

open class EmailInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseInputView(context, attrs, defStyle) {

    /**
     * When true, the next arrow tap is swallowed and the flag is cleared without toggling
     * anything.
     */
    private var isDismiss = false

    var listener: EmailSelectedListener? = null

    private val emailCacheService by lazy { UserLoginCacheManager.getInstance() }

    /**
     * Read fresh on every access, so the arrow check, selectedLastLoginUserInfo and findUserInfo
     * see the current cache; a null manager gives an empty list.
     */
    private val emailList
        get() = emailCacheService?.cachedUserList ?: emptyList()

    var showExpand = true

    /**
     * Built on first use with the list as it stands at that moment; its width starts as this
     * view's current width.
     */
    private val emailListPopupWindow: EmailListPopupWindow
            by lazy { EmailListPopupWindow(context, this, emailList, EmailPopupItemClickListener(this), EmailPopupDismissAction(this)) }

    init {
        inflate(context, R.layout.uc_common_input_email_view, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        var hint = ""
        // recycle sits in finally so the attributes are released even if reading the hint throws.
        try {
            hint = typedArray.getString(R.styleable.EmailInputView_textHint) ?: ""
        } finally {
            typedArray.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        setEditText(findViewById<EditText>(R.id.etEmail))

        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            val editTextEmail = findViewById<EditText>(R.id.etEmail)
            editTextEmail?.setText("")
        }

        // The arrow is shown only if accounts were cached when the view was created.
        if (emailList.isEmpty()) {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.ivArrow)?.setOnClickListener {
            if (isDismiss) {
                isDismiss = false
                return@setOnClickListener
            }
            // Only an unselected arrow opens the popup, placed below this view and shifted down by
            // the offset dimension. Every tap that is not swallowed flips the selected state, so
            // the next tap only clears the selection and does not dismiss the popup.
            if (!it.isSelected) {
                hideSoftKeyword()
                val location = IntArray(2)
                this.getLocationOnScreen(location)
                val offsetY = resources.getDimension(R.dimen.uc_login_dialog_account_popup_offset_y).toInt()
                emailListPopupWindow.showAsDropDown(this, 0, offsetY)
            }
            it.isSelected = !it.isSelected
        }

        if (!TextUtils.isEmpty(hint)) {
            findViewById<EditText>(R.id.etEmail)?.hint = hint
        }

        // Called from the init of an open class, so a subclass override runs before the subclass's
        // own initialisation; the shown overrides only look up a view.
        importantForAutofill()
    }

    /**
     * Closes the keyboard for the email field; any exception from AppUtil is swallowed.
     */
    private fun hideSoftKeyword() {
        findViewById<EditText>(R.id.etEmail)?.run {
            try {
                AppUtil.closeInputMethod(this)
            } catch (e: Exception) {
            }
        }
    }

    open fun importantForAutofill() {
        EditTextUtil.setAutoFill(findViewById(R.id.etEmail), View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the dropdown as wide as the input; reading the popup here also forces the lazy
        // popup to be built.
        emailListPopupWindow.width = w
    }

    fun setEmail(email: String?) {
        findViewById<EditText>(R.id.etEmail)?.setText(email)
    }

    fun getEmail(): String {
        var email = ""
        findViewById<EditText>(R.id.etEmail)?.let {
            email = findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim() ?: ""
        }
        return email
    }

    override fun onAfterTextChanged(s: Editable?) {
        // Clear button shows only for non-empty text while the field has focus: typing "a" in a
        // focused field shows it, and deleting back to "" hides it. The text is then forwarded to
        // afterTextChanged.
        val length = s?.toString() ?: ""
        val isVisible = when {
            !TextUtils.isEmpty(length) -> {
                val editText = findViewById<EditText>(R.id.etEmail)
                editText == null || editText.hasFocus()
            }
            else -> {
                false
            }
        }
        findViewById<ImageView>(R.id.ivClose)?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View?, hasFocus: Boolean) {
        val closeView = findViewById<ImageView>(R.id.ivClose)
        closeView?.let {
            // Applies the same rule on focus changes: losing focus always hides the clear button,
            // and gaining focus shows it only if text is present.
            closeView.visibility = if (hasFocus) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail)?.text?.toString())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }
        focusChangeListener?.onFocusChange(hasFocus)
    }

    /**
     * Fills the field with the first cached account's name and clears focus; returns null and
     * changes nothing when the cache is empty.
     */
    fun selectedLastLoginUserInfo(): UserListInfo? {
        if (emailList.isNotEmpty()) {
            val userListInfoList = emailList
            val userInfo = userListInfoList.first()
            findViewById<EditText>(R.id.etEmail)?.setText(userInfo.name)
            findViewById<EditText>(R.id.etEmail)?.clearFocus()
            return userInfo
        }
        return null
    }

    /**
     * Returns the first cached account whose name equals name, and also requires encryptMobile to
     * match when one is given; a null or empty name returns null. With name "x" and a null
     * encryptMobile, the first "x" matches whatever its mobile.
     */
    fun findUserInfo(name: String?, encryptMobile: String?): UserListInfo? {
        if (!name.isNullOrEmpty()) {
            if (emailList.isNotEmpty()) {
                emailList.forEach {
                    if (encryptMobile.isNullOrEmpty()) {
                        if (TextUtils.equals(it.name, name)) {
                            return it
                        }
                    } else {
                        if (TextUtils.equals(it.name, name) &&
                            TextUtils.equals(it.encryptMobile, encryptMobile)
                        ) {
                            return it
                        }
                    }
                }
            }
        }
        return null
    }

    fun setEmailSelectedListener(listener: EmailSelectedListener) {
        this.listener = listener
    }

    interface EmailSelectedListener {
        fun onEmailSelected(userInfo: UserListInfo)
    }

    /**
     * Enabling sets the clear button from the text and restores the background and listeners. The
     * watcher is removed before it is added, so repeated calls do not register it twice. Disabling
     * hides the clear button, drops the background and hint, and detaches the listeners.
     */
    fun setCanEditable(canEdit: Boolean) {
        findViewById<EditText>(R.id.etEmail)?.isEnabled = canEdit
        if (canEdit) {
            findViewById<ImageView>(R.id.ivClose)
                ?.visibility = if (findViewById<EditText>(R.id.etEmail)?.text.toString().isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            findViewById<LinearLayout>(R.id.llRoot)?.background =
                resources.getDrawable(R.drawable.uc_login_dialog_input_bg)
            findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = textFocusChangeListener
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRoot)?.background = null
            findViewById<EditText>(R.id.etEmail)?.hint = ""
            findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = null
        }
    }

    /**
     * Accessing the popup here creates it if it does not exist yet.
     */
    fun dismiss() {
        emailListPopupWindow.dismiss()
    }

    /**
     * Shows or hides the arrow regardless of whether any accounts are cached.
     */
    fun toggleExpand(show: Boolean) {
        showExpand = show
        if (show) {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        }
    }
}
