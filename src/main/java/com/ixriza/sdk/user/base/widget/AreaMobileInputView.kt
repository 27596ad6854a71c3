/*
 * A phone-number input row made of a tappable country area-code section (flag icon, code text,
 * arrow) and an EditText with a clear icon, inflated from a layout into this view. The constructor
 * hands the EditText to BaseInputView.setEditText, and from then on text and focus events come
 * back through onAfterTextChanged and onFocusChanged. Those two hooks show the clear icon only
 * when the field is enabled, focused and non-empty. Tapping the area section closes the soft
 * keyboard and calls the lambda from setCountryClickListener. setCanEditable switches the whole
 * row between an editable look and a read-only look.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

/**
 * @Description:
 * 输入电话号码 包含前缀区号。
 */
class AreaMobileInputView : BaseInputView {
    /**
     * The shorter constructors delegate down to the three-argument one, so inflation and wiring
     * happen exactly once whichever is used.
     */
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Passing this as root attaches the inflated children directly to this LinearLayout, which
        // is why every later findViewById lookup works on this view.
        LayoutInflater.from(context).inflate(R.layout.uc_common_input_area_mobile_view, this)
        var mobileHint = ""
        context.obtainStyledAttributes(attrs, R.styleable.MobileInputView).apply {
            try {
                val inputHint = getString(R.styleable.MobileInputView_mobileHint)
                mobileHint = inputHint ?: ""
            } finally {
                recycle()
            }
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        val editText = findViewById<EditText>(R.id.etMobile)
        // setEditText registers the shared watcher, focus listener and editor-action listener;
        // without it neither hook below is ever called.
        editText?.let {
            setEditText(it)
        }
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the text fires onAfterTextChanged with empty text, which in turn hides
                // this clear icon.
                findViewById<EditText>(R.id.etMobile)?.setText("")
            }
        })
        findViewById<LinearLayout>(R.id.layoutArea)?.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideSoftKeyword()
                // With no listener set, the tap only closes the keyboard.
                countryClickListener?.invoke()
            }
        })
        // An empty or missing mobileHint attribute keeps whatever hint the layout defines.
        if(mobileHint.isNotEmpty()){
            findViewById<EditText>(R.id.etMobile)?.hint = mobileHint
        }
        EditTextUtil.setAutoFill(editText, 2)

    }

    /**
     * Stays null until setCountryClickListener is called; it is invoked with no arguments.
     */
    private var countryClickListener: (() -> Unit)? = null

    fun setAreaIcon(icon: String?) {
        // Glide loading is skipped when the layout has no ivAreaIcon.
        if (findViewById<ImageView>(R.id.ivAreaIcon) != null) {
            Glide.with(context)
                .load(icon)
                .into(findViewById<ImageView>(R.id.ivAreaIcon))
        }
    }

    fun setMobile(mobile: String?) {
        findViewById<EditText>(R.id.etMobile)?.setText(mobile)
    }

    /**
     * Surrounding whitespace is trimmed, so "  12345 " yields "12345"; returns "" if the field is
     * missing.
     */
    fun getMobile(): String {
        return findViewById<EditText>(R.id.etMobile)?.text?.toString()?.trim() ?: ""
    }

    /**
     * Returns the displayed code untrimmed, exactly as last passed to setAreaCode.
     */
    fun getAreaCode(): String {
        return findViewById<TextView>(R.id.tv_area)?.text?.toString() ?: ""
    }

    fun setAreaCode(areaCode: String?) {
        findViewById<TextView>(R.id.tv_area)?.text = areaCode
    }

    fun setCountryClickListener(countryClickListener: () -> Unit) {
        this.countryClickListener = countryClickListener
    }

    override fun onAfterTextChanged(editable: Editable?) {
        findViewById<EditText>(R.id.etMobile)?.let { editText ->
            if (editText.isEnabled) {
                // When the field is disabled the icon visibility is left as setCanEditable set it.
                if (TextUtils.isEmpty(editable?.toString())
                    || (findViewById<EditText>(R.id.etMobile)?.hasFocus() == false)) {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
                }
            }
        }
        // The text is forwarded to afterTextChanged whether or not the field is enabled.
        afterTextChanged?.onAfterTextChanged(editable?.toString())
    }

    override fun onFocusChanged(v: View?, hasFocus: Boolean) {
        findViewById<EditText>(R.id.etMobile)?.let { editText ->
            if (editText.isEnabled) {
                findViewById<ImageView>(R.id.ivClose)?.let { todoLabel ->
                    todoLabel.visibility =
                        if (hasFocus && (editText.text?.toString()?.isNotEmpty() == true))
                            View.VISIBLE
                        else
                            View.GONE
                }
                // Unlike the text callback, focusChangeListener hears about focus only while the
                // field is enabled.
                focusChangeListener?.onFocusChange(hasFocus)
            }
        }
    }

    fun setEditTextGravity(gravity: Int) {
        findViewById<EditText>(R.id.etMobile)?.gravity = gravity
    }

    fun setCanEditable(canEdit: Boolean) {
        findViewById<EditText>(R.id.etMobile)?.let {
            it.isEnabled = canEdit
        }
        findViewById<LinearLayout>(R.id.layoutArea)?.let{
            it.isClickable = canEdit
            it.isEnabled = canEdit
        }
        if (canEdit) {
            findViewById<ImageView>(R.id.ivClose)?.let {
                // On re-enable the clear icon reflects current content, e.g. "123" makes it
                // visible and empty text hides it.
                it.visibility = if(findViewById<EditText>(R.id.etMobile)?.text.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }
            findViewById<ImageView>(R.id.ivAreaArrow)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llRoot)?.let {
                it.background = resources.getDrawable(R.drawable.uc_login_dialog_input_bg)
            }
            findViewById<TextView>(R.id.vDivider)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.ivClose)?.let {
                it.visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivAreaArrow)?.let {
                it.visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llRoot)?.let {
                it.background = null
            }
            findViewById<TextView>(R.id.vDivider)?.let {
                it.visibility = View.GONE
            }
            findViewById<EditText>(R.id.etMobile)?.let {
                // The hint and the left margin set below are not restored by the canEdit branch,
                // so a later call with true keeps the empty hint and zero margin.
                it.hint = ""
            }
            findViewById<EditText>(R.id.etMobile)?.layoutParams?.let { params ->
                if (params is LinearLayout.LayoutParams) {
                    params.leftMargin = 0
                }
            }
        }
    }

    fun setCountry(country: CountryMobileAreaCodeInfo?) {
        // A null country passes null to both setters, which blanks the area text.
        this.setAreaCode(country?.areaCode);
        this.setAreaIcon(country?.icon)
    }

    private fun hideSoftKeyword() {
        findViewById<EditText>(R.id.etMobile)?.let { editText ->
            try {
                AppUtil.closeInputMethod(editText)
            } catch (e: Exception) {
            }
        }
    }
}
