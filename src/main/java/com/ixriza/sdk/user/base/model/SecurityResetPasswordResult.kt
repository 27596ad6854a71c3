package com.ixriza.sdk.user.base.model

/** how a security-password request goes: started, completed, succeeded */
data class SecurityResetPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)
