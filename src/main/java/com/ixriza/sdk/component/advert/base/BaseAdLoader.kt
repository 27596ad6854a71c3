/*
 * Base for one ad load built from an AdPreloadInfo; subclasses implement loadAd, which may return
 * null, and carry a mutable isCancel flag.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.ixriza.sdk.component.advert.base.model.AdLoadResultInfo
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo

abstract class BaseAdLoader(
    val context: Context?,
    val adPreloadInfo: AdPreloadInfo, var isCancel: Boolean
) {

    abstract fun loadAd(): AdLoadResultInfo?

}
