/*
 * Receives all per-ad-unit preload results together in one call.
 */
package com.ixriza.sdk.component.advert.base.listener

import com.ixriza.sdk.component.advert.base.model.AdPreloadResult

interface OnAdPreloadResultCallback {
    fun onPreloadComplete(result: List<AdPreloadResult>)
}
