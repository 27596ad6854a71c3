/*
 * Load outcome for one ad unit that carries an error or an ad; needRetry defaults to true.
 */
package com.ixriza.sdk.component.advert.base.model

import com.ixriza.sdk.component.advert.base.exception.AdvertError

/**
 * <pre>
 * desc: 广告加载结果
 * </pre>
 */
data class AdLoadResultInfo(
    val adUnitID: String,
    val type: String? = null,
    val amount: Int = 0,
    val error: AdvertError? = null,
    val ad: ADRewardedAd? = null,
    val needRetry: Boolean = true
) {
    /**
     * Success here depends only on error being null, even when ad is null.
     */
    override fun toString(): String {
        return "预加载广告${if (null == error) "成功" else "失败"},$ad"
    }
}
