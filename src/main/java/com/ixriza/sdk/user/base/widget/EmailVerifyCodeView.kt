/*
 * Builds an email verification code input paired with a countdown button that asks the caller to
 * send a code. The constructor inflates the layout, sets the countdown length, and sets up a
 * formatter that shows whole seconds left. When the countdown finishes, the button text becomes
 * the resend label. Tapping the button calls whatever action was last given to
 * `setSendVerifyAction`. Callers use `start` and `stop` to drive the countdown themselves.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.EditTextUtil
import kotlinx.android.synthetic.main.uc_common_input_code.view.*

class EmailVerifyCodeView @JvmOverloads constructor(context: Context,attributeSet: AttributeSet?=null, defStyle:Int=0):BaseInputView(context,attributeSet,defStyle){

    private val countDownTextColor = StringFog.decrypt("")
    // Assigning this after construction passes the new length straight to the button, and `init`
    // passes the default of 60 once.
    var countDownSec:Int=60
    set(value) {
        field = value

        btnCountDown?.setCountDownSecs(countDownSec)
    }

    private val resendText:String

    init {
        inflate(context, R.layout.uc_common_input_code, this)
        resendText =resources.getString(R.string.sdk_resend_linkbutton)
        setEditText(etVerifyCode)
        //3. 查看 btnCountDown
        btnCountDown?.setCountDownSecs(countDownSec)
        btnCountDown?.setAction(object : CountDownButton.Action {

            override fun format(millisUntilFinished: Long): CharSequence {
                // Integer division rounds down, so 59999 ms remaining shows as "59".
                return "${millisUntilFinished / 1000}"
            }

            // The label is read from resources once in `init`, so this text does not follow a
            // later `setSendText`.
            override fun onFinish() {
                btnCountDown?.text =  resendText
            }
        })

        btnCountDown?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The action is read when the click happens, so one set after construction still
                // takes effect, and a null action makes the tap do nothing.
                sendVerifyCode?.invoke()
            }
        })

        etVerifyCode?.hint=resources.getString(R.string.sdk_uc_emailCode_inputbox)
        EditTextUtil.setAutoFill(etVerifyCode, 2)
    }

    private var sendVerifyCode:(()->Unit)?=null

    fun setSendVerifyAction(action:(()->Unit)?){
        sendVerifyCode=action
    }

    fun setEnable(enable:Boolean){
        btnCountDown?.isEnabled=enable
    }

    fun setSendText(text:String?){
        btnCountDown?.text=text
    }

    fun start(){
        btnCountDown?.start()
    }

    fun stop(){
        btnCountDown?.stop()
    }

    fun getVerifyCode():String{
        // Returns an empty string rather than null when the field or its text is missing.
        return etVerifyCode?.text?.toString()?:""
    }


    override fun onAfterTextChanged(s: Editable?) {
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(view: View?, hasFocus: Boolean) {
        focusChangeListener?.onFocusChange(hasFocus)
    }

}
