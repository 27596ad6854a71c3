/*
 * Holds five optional ad settings read from a map and applies them in two phases through subclass
 * hooks: content rating and the child and under-age tags before SDK init, then volume and mute
 * after init.
 */
package com.ixriza.sdk.component.advert.base.config

abstract class AdvertConfig {
    var applicationVolume: Float? = null
    var applicationMute: Boolean? = null
    var maxAdContentRating: Int? = null
    var tagForChildDirectedTreatment: Int? = null
    var tagForUnderAgeOfConsent: Int? = null

    fun initConfig(config: Map<String, Any?>?) {
        // A null map leaves all five fields unchanged, while a non-null map overwrites all five
        // and sets any missing key to null.
        if (null == config) return
        // The as? casts give null for a wrong type instead of throwing, so a Double volume such as
        // 0.5 ends up as null.
        applicationVolume = config["kAdApplicationVolume"] as? Float
        applicationMute = config["kAdApplicationMute"] as? Boolean
        maxAdContentRating = config["kAdMaxAdContentRating"] as? Int
        tagForChildDirectedTreatment = config["kAdTagForChildDirectedTreatment"] as? Int
        tagForUnderAgeOfConsent = config["kAdTagForUnderAgeOfConsent"] as? Int
    }

    /**
     * 初始化SDK的时候就需要设置的配置信息
     */
    open fun setConfigBeforeInit() {
        setMaxAdContentRating()
        setTagForChildDirectedTreatment()
        setTagForUnderAgeOfConsent()
    }

    /**
     * 初始化SDK成功之后需要设置的配置信息
     */
    open fun setConfigAfterInit() {
        setAppVolume()
        setAppMuted()
    }
    abstract fun setAppVolume()
    abstract fun setAppMuted()
    abstract fun setMaxAdContentRating()
    abstract fun setTagForChildDirectedTreatment()
    abstract fun setTagForUnderAgeOfConsent()
}
