/*
 * Reports whether init succeeded, plus an optional map of string-keyed integer statuses.
 */
package com.ixriza.sdk.component.advert.base.listener

interface OnInitCompleteCallback {
    /**
     * 初始化完成回调
     */
    fun onInitComplete(success: Boolean, adapterStatusMap: Map<String, Int>?)
}
