/*
 * Preload request for one ad unit. Only adUnitID takes part in equality and toString.
 * preloadedCount is always 1, and isLoading is an atomic flag.
 */
package com.ixriza.sdk.component.advert.base.model

import java.util.concurrent.atomic.AtomicBoolean

/**
 * <pre>
 * desc: 预加载广告基本信息
 * </pre>
 */
data class AdPreloadInfo(
    val adUnitID: String
) {
    val preloadedCount: Int = 1
    internal var isLoading = AtomicBoolean(false)
    override fun toString(): String {
        return "AdPreloadInfo(adUnitID=$adUnitID)"
    }
}
