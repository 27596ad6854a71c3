package com.ixriza.sdk.user.base.model

/**
 * How verifying the security password goes; verifySuccess tells the screen that asked for it
 * (fragmentSource) to go on
 */
data class SecurityVerifyPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false,
    val verifySuccess: Boolean = false,
    val fragmentSource: String? = null
)
