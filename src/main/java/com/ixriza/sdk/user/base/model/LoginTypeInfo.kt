/*
 * Describes one login option for display by pairing a platform string and a sort order with text,
 * icon, background and text-color resources. Derived flags classify the platform by comparing it
 * with strings from StringFog.decrypt.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

/**
 * The last four properties are var with email-style defaults, so callers can restyle an entry
 * after it is built, but they still take part in equals and hashCode.
 */
data class LoginTypeInfo(
    val order: Float,
    val platform: String,
    val bindTextRes: Int,
    val loginTextRes: Int,
    val registerTextRes: Int,
    var iconRes: Int = R.drawable.uc_icon_email,
    var unBindIconRes: Int = R.drawable.uc_icon_email,
    var normalBackground: Int = R.drawable.uc_bind_button_bg_selector,
    var normalTextColor: Int = R.color.uc_bind_thirdparty_vertical_list_item_text_selector,
) {

    val isEmailPassport get() = platform == StringFog.decrypt("")

    val isMobilePassport get() = platform == StringFog.decrypt("")

    /**
     * True when platform matches either of the two decrypted values.
     */
    val isPassport get() = platform == StringFog.decrypt("") || platform == StringFog.decrypt("")

    /**
     * Combines two inequalities with &&, so it is true only when platform matches neither
     * decrypted value.
     */
    val isThirdParty get() = platform != StringFog.decrypt("") && platform != StringFog.decrypt("")

    override fun toString(): String =
        "${StringFog.decrypt("")}${order}${StringFog.decrypt("")}" +
                "${platform}${StringFog.decrypt("")}" +
                "${bindTextRes}${StringFog.decrypt("")}" +
                "${loginTextRes}${StringFog.decrypt("")}" +
                "${registerTextRes}${StringFog.decrypt("")}" +
                "${iconRes}${StringFog.decrypt("")}" +
                "${unBindIconRes}${StringFog.decrypt("")}" +
                "${normalBackground}${StringFog.decrypt("")}" +
                "${normalTextColor}${StringFog.decrypt("")}"
}
