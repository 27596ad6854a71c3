package com.ixriza.sdk.component.downloader

import com.ixriza.sdk.component.util.LogUtil

/**
 * Logs the receiver with LogUtil.d; written as "message".logD.
 */
val String.logD: Unit
    get() = LogUtil.d(this)
