/*
 * Wraps one isCommit flag, true by default; toString joins it with decrypted text.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class SaveAutofillDialogToggle(
    val isCommit : Boolean = true
){

    override fun toString(): String =
        "${StringFog.decrypt("")}${isCommit}" +
                StringFog.decrypt("")

}
