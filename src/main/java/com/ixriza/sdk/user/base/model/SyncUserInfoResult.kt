package com.ixriza.sdk.user.base.model

/** how reading the user's info went for the screen that asked (flag) */
data class SyncUserInfoResult(
    val flag: String,
    val isSuccess: Boolean = false,
    val isAccountDelete: Boolean = false
)
