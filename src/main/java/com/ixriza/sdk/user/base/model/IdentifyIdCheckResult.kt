package com.ixriza.sdk.user.base.model

/** what the server knows of an email or a mobile number: registered, in this game, verified, bound */
data class IdentifyIdCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean,
    val bindflag: Boolean
)
