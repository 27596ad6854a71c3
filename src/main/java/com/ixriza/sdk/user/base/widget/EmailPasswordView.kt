/*
 * Builds a password input row with a show/hide toggle checkbox, a clear button and an optional
 * hint taken from the `pwdHint` XML attribute. The constructor inflates the layout, reads that
 * attribute, and wires the toggle, the clear button, the disabled copy/paste and the autofill
 * settings. Text and focus changes from the base class arrive through `onAfterTextChanged` and
 * `onFocusChanged`. Those two handlers show the clear button only while the field is both focused
 * and non-empty.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.ixriza.sdk.component.util.ViewUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.EditTextUtil
import kotlinx.android.synthetic.main.uc_common_input_pwd.view.*

open class EmailPasswordView@JvmOverloads constructor(context: Context, attrs:AttributeSet?=null, defStyle:Int=0):BaseInputView(context,attrs,defStyle){

    init {
        inflate(context,R.layout.uc_common_input_pwd,this)
        var pwdHint:String?=""
        // The typed array is recycled in `finally`, so it is released even if reading the
        // attribute throws.
        context.obtainStyledAttributes(attrs,R.styleable.EmailPasswordView).apply {
            try {
                pwdHint = this.getString(R.styleable.EmailPasswordView_pwdHint) ?:""
            }finally {
                recycle()
            }
        }
        this.gravity= Gravity.CENTER_VERTICAL
        this.orientation=HORIZONTAL
        setEditText(etPwd)

        cbToggle?.setOnCheckedChangeListener { buttonView, isChecked ->
            setVisiblePassword(isChecked)
        }



        //Set clear button
        ivClose?.visibility=View.GONE
        // Clearing the text goes back through `onAfterTextChanged`, which hides this button again.
        ivClose?.setOnClickListener {
            etPwd?.setText("")
        }

        //set etPassword hint
        if (!TextUtils.isEmpty(pwdHint)){
            etPwd?.hint=pwdHint
        }

        //Disable copy and paste
        ViewUtil.disableCopyAndPaste(etPwd)

        // This is an open call made from `init`, so a subclass override runs before the subclass's
        // own fields are initialised.
        importantForAutofill()
    }

    fun setToggleVisible(visible: Boolean) {
        cbToggle?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTextHint(hint:String?){
        etPwd?.hint=hint
    }


    // A true argument applies the masking transformation and false shows the plain text.
    private fun setVisiblePassword(visible:Boolean){
        if (visible){
            etPwd?.transformationMethod=PasswordTransformationMethod.getInstance()
        }else{
            etPwd?.transformationMethod=HideReturnsTransformationMethod.getInstance()
        }
        // Swapping the transformation method can move the cursor, so it is placed back at the end
        // of the current text.
        etPwd?.text?.apply {
            etPwd?.setSelection(etPwd?.text.toString().length)
        }
    }


    fun setDefaultVisible(visible:Boolean) {
        // The checkbox state is the inverse of `visible`, so a checked box means the password is
        // masked.
        cbToggle.isChecked = !visible
        setVisiblePassword(cbToggle.isChecked)
    }

    fun setEditTextKeyListener(keyListener: View.OnKeyListener) {
        etPwd?.setOnKeyListener(keyListener)
    }

    // Returns null when the field view is absent, otherwise the result of `requestFocus`.
    fun setEditTextRequestFocus(): Boolean? {
        return etPwd?.requestFocus()
    }

    fun getPassword():String?{
       return etPwd?.text?.toString()
    }

    fun setPassword(password:String?): Unit? {
        return etPwd?.setText(password)
    }

    override fun onAfterTextChanged(s: Editable?) {
        // Empty text hides the clear button even while the field has focus, and losing focus hides
        // it even when text is present.
        if(TextUtils.isEmpty(s?.toString()) || etPwd?.hasFocus() == false){
            ivClose?.visibility = View.GONE
        }else{
            ivClose?.visibility = View.VISIBLE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(view: View?, hasFocus: Boolean) {
        // This is the same rule as in `onAfterTextChanged`, checked here from the focus side.
        ivClose?.visibility = if(hasFocus && !TextUtils.isEmpty(etPwd?.text?.toString())) {
            View.VISIBLE
        } else {
            View.GONE
        }

        focusChangeListener?.onFocusChange(hasFocus)
    }

    open fun importantForAutofill(){
        EditTextUtil.setAutoFill(etPwd, 2)
    }

}
