/*
 * Shows an agreement checkbox next to a sentence whose terms and privacy phrases are tappable
 * links. Each link opens a URL supplied by the view model, and repeated taps are throttled.
 * `initSpanText` finds both phrases in the localised sentence and gives them colour and click
 * spans. Text before the terms link and after the privacy link toggles the checkbox.
 * `isAcceptPrivacyTerms` lets a form check for consent, and a toast prompts the user when it is
 * missing.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel
import kotlinx.android.synthetic.main.uc_privacy_terms_accept_entry.view.*

class PrivacyAgreementAcceptView @JvmOverloads constructor(context: Context,attributeSet: AttributeSet?=null,defStyle:Int=0):LinearLayout(context,attributeSet,defStyle) {

    // This stays null until `setViewModel` is called, and link taps before then pass a null URL to
    // `openWebPage`.
    private var viewModel:PrivacyAgreementViewModel?=null

    private val termsTextTouch:ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.getServiceAgreementUrl())
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    private val privacyTextTouch:ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.getPrivacyAgreementUrl())
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    init {
        inflate(context, R.layout.uc_privacy_terms_accept_entry,this)
        initSpanText(context)
        cbPrivacyTerms.setOnCheckedChangeListener { _, isChecked ->
            listener?.invoke(isChecked)
        }
    }

    private fun initSpanText(context:Context){
        //拆解关键字
        val privacyText = context.getStringById(R.string.sdk_uc_privacy_policy_label)
        val termsText = context.getStringById(R.string.sdk_uc_user_agreement_label)
        // The labels for both links are inserted into the sentence template, so the search below
        // finds exactly the text that is shown.
        val agreeText = StringUtil.documentReplace(context.getStringById(R.string.sdk_uc_privacy_agreement_label),termsText,privacyText)

        //生成可点击富文本信息
        val spanText = SpannableString.valueOf(agreeText)

        // The text before the terms link toggles the checkbox
        var termsStart = spanText.indexOf(termsText)
        // If the terms phrase is missing, the whole sentence counts as leading text and toggles
        // the checkbox.
        if (termsStart == -1) {
            termsStart = spanText.length
        }
        if (termsStart > 0) {
            spanText.setSpan(OtherTextTouchClickableSpan(), 0, termsStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        //关联用户协议
        var result=setColorAndClickSpanText(spanText, termsTextTouch, termsText, 0)

        //关联隐私协议
        if(result.third>0){
            result=setColorAndClickSpanText(result.first, privacyTextTouch, privacyText, result.third)
            if (result.second > 0) {
                // The text after the privacy link toggles the checkbox
                val restStart = result.third + 1
                // In that example `restStart` is 29, which is not less than the length of 29, so
                // no trailing span is added. The gap " and " between the links gets no toggle
                // span.
                if (restStart < spanText.length) {
                    spanText.setSpan(OtherTextTouchClickableSpan(), restStart, spanText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }

        // `result.first` is the same object as `spanText`, so the spans added above are shown too.
        tvPrivacyTerms.text = result.first
        // A transparent highlight stops a tinted box from appearing over a link when it is tapped.
        tvPrivacyTerms.highlightColor = Color.TRANSPARENT
        tvPrivacyTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 部分文字变色 并添加点击事件
     */
    private fun setColorAndClickSpanText(
        spanText: SpannableString,
        clickObj: ClickableSpan,
        searchText: String,
        searchStartIndex: Int
    ): Triple<SpannableString, Int, Int> {
        val FCS = ForegroundColorSpan(Color.parseColor(StringFog.decrypt("")))

        // `indexOf` returns -1 on a miss, and the check below then fails because the start index
        // is never negative.
        var startPrivacy = spanText.indexOf(searchText, startIndex = searchStartIndex)
        val endPrivacy = startPrivacy + searchText.length
        // `endPrivacy > startPrivacy` also rejects an empty search text. On a miss the returned
        // triple is still computed, with start -1 and end equal to the length minus 1.
        if (searchStartIndex <= startPrivacy && endPrivacy > startPrivacy) {
            //需要允许is 可点击类型，否则点击事件无效
            spanText.setSpan(clickObj, startPrivacy, endPrivacy, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spanText.setSpan(FCS, startPrivacy, endPrivacy, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        return Triple(spanText,startPrivacy,endPrivacy)
    }


    private var listener:((isCheck:Boolean)->Unit)?=null

    fun setCheckedChangeListener(listener:((isCheck:Boolean)->Unit)?){
        this.listener=listener
    }


    fun isAcceptPrivacyTerms():Boolean{
        // When the view is not visible, consent is treated as given and no toast is shown.
        return if (visibility==View.VISIBLE && !isChecked()) {
            ToastUtil.showToast(context,context.getStringById(R.string.sdk_uc_privacy_agreement_accept_hint),Toast.LENGTH_SHORT)
            false
        }else{
            true
        }
    }

    /**
     * Toggles the checkbox when the text outside the links is tapped.
     */
    inner class OtherTextTouchClickableSpan(): ClickableSpan() {
        override fun onClick(widget: View) {
            // Setting `isChecked` fires the checkbox listener, so the callback set with
            // `setCheckedChangeListener` sees toggles made by tapping the text as well.
            cbPrivacyTerms.isChecked=!cbPrivacyTerms.isChecked
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun setViewModel(viewModel:PrivacyAgreementViewModel){
        this.viewModel=viewModel
    }
    fun isChecked(): Boolean {
        return  cbPrivacyTerms.isChecked
    }
    fun setChecked(checked:Boolean) {
        cbPrivacyTerms.isChecked=checked
    }
}
