/*
 * Ad failure code and message; otherError is a shared fallback with code -1.
 */
package com.ixriza.sdk.component.advert.base.exception

/**
 * 广告加载失败信息
 */
data class AdvertError(val code: Int, val message: String) {
    companion object {
        val otherError = AdvertError(-1, "unknown")
    }
}
