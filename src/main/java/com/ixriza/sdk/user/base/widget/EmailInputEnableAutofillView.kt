/*
 * Variant of EmailInputView that overrides the autofill hook, which the parent calls at the end of
 * its init, to mark etEmail as important for autofill and pass EditTextUtil an extra decoded
 * string.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.EditTextUtil

class EmailInputEnableAutofillView : EmailInputView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun importantForAutofill() {
        EditTextUtil.setAutoFill(findViewById(R.id.etEmail), View.IMPORTANT_FOR_AUTOFILL_YES, StringFog.decrypt(""))
    }
}
