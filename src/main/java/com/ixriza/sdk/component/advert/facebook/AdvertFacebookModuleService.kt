/*
 * Router-registered module service: when the SDK initializes this module, it creates a do-nothing
 * instance and registers it with the AdMob manager singleton. The context-based init does nothing.
 */
package com.ixriza.sdk.component.advert.facebook

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.sdk.component.advert.admob.AdMobManager
import com.ixriza.sdk.core.IModuleService
import com.ixriza.sdk.core.config.SDKConfig

@Route(path = "/omt_sdk_advert_facebook/init")
class AdvertFacebookModuleService : IModuleService{
    override fun initModule(activity: Activity?, sdkConfig: SDKConfig) {
        val instance = AdvertFacebookInstance()
        AdMobManager.getInstance().registerModuleInstance(instance)
    }

    override fun init(context: Context?) {
    }


}
