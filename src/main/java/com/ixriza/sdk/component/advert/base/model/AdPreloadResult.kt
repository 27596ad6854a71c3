/*
 * Preload outcome for one ad unit. isSuccess depends only on count, so a count of 0 with a null
 * errorCode still counts as failure.
 */
package com.ixriza.sdk.component.advert.base.model

data class AdPreloadResult(
    val adUnitID: String, val errorCode: Int?, val preloadedCount: Int = 0
) {
    val isSuccess: Boolean
        get() = preloadedCount > 0

    override fun toString(): String {
        return "AdPreloadResult(adUnitID=$adUnitID, errorCode=$errorCode, preloadedCount=$preloadedCount)"
    }
}
