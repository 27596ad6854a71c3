/*
 * A status row that shows the account's bound login identity (email name or area code plus mobile)
 * or a placeholder text. The branch is chosen by which login types LoginTypeMananger reports as
 * integrated. The row gets the disabled button background when the relevant identity is bound or
 * no account is given, and the normal background otherwise. setAccountInfo recomputes both the
 * text and the background on every call.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.getStringById

class EmailAccountStatusView : LinearLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.uc_bind_email_account_status_view, this)

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // The row starts with the normal background until setAccountInfo runs.
        setBackground(resources.getDrawable(R.drawable.uc_bind_button_normal))
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        // Starts as the normal background; only the bound branches switch it, and the result is
        // applied once at the end.
        var drawable = resources.getDrawable(R.drawable.uc_bind_button_normal)
        if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
            // Both integrated: a null account or either bound identity counts as bound.
            if (accountInfo == null || (accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile())) {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    // The name is preferred; when it is empty the text becomes area code and
                    // mobile joined by a space, e.g. "+1" and "5550100" show "+1 5550100".
                    it.text = if (TextUtils.isEmpty(accountInfo?.name)) "${accountInfo?.areaCode} ${accountInfo?.mobile}" else accountInfo?.name
                }
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    it.text = context.getStringById(R.string.sdk_uc_bind_placeholder_title)
                }
            }
        } else if (LoginTypeMananger.hasEmailIntegrated()) {
            // Email only: the name is shown when the account is null or has a bound email.
            if (accountInfo == null || accountInfo.hasBoundEmail()) {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    it.text = accountInfo?.name
                }
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    it.text = context.getStringById(R.string.sdk_uc_bind_btn_email)
                }
            }
        } else if (LoginTypeMananger.hasMobileIntegrated()) {
            // Mobile only: only a bound mobile counts, shown as "areaCode mobile".
            if (accountInfo == null || accountInfo.hasBoundMobile()) {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    it.text = "${accountInfo?.areaCode} ${accountInfo?.mobile}"
                }
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.let {
                    it.text = context.getStringById(R.string.sdk_status_unbound_info)
                }
            }
        } else {
            // With neither login type integrated, the unbound text shows and the background stays
            // normal.
            findViewById<TextView>(R.id.tvEmail)?.let {
                it.text = context.getStringById(R.string.sdk_status_unbound_info)
            }
        }
        background = drawable
    }
}
