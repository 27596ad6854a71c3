package com.ixriza.sdk.user.base.model

/** the security password was switched on or off */
data class SecurityPwdSwitchChangedResult(val isSuccess: Boolean)
