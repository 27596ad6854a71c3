/*
 * Holds the start, completion and success flags for closing a password through email, each false
 * unless set; toString prints them in that order.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class SecurityClosePasswordByEmailResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
) {

    override fun toString(): String =
        "${StringFog.decrypt("")}${isStart}${StringFog.decrypt("")}" +
                "${isCompleted}${StringFog.decrypt("")}" +
                "${isSuccess}" +
                StringFog.decrypt("")

}
