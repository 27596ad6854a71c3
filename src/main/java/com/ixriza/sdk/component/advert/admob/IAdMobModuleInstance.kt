package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.google.android.gms.ads.AdRequest

/**
 * admob广告
 */
interface IAdMobModuleInstance {

    /**
     * 初始化
     * @param context Context
     * @param dataMap 参数
     */
    fun initModule(context: Context, dataMap: Map<String, Any>?)

    /**
     * 静音设置
     */
    fun setAppMuted(sound: Boolean)

    /**
     * 设置扩展参数
     */
    fun setNetworkExtrasBundle(builder: AdRequest.Builder)
}
