/*
 * Route entry point that registers the shared AdMobManager with AdvertManager when initModule
 * runs; init(context) does nothing.
 */
package com.ixriza.sdk.component.advert.admob

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.sdk.component.advert.base.AdvertManager
import com.ixriza.sdk.core.IModuleService
import com.ixriza.sdk.core.config.SDKConfig

@Route(path = "/omt_sdk_advert_platform_admob/init")
class AdMobPlatformService: IModuleService {
    override fun init(context: Context?) {

    }

    override fun initModule(activity: Activity?, sdkConfig: SDKConfig) {
        val admobManager = AdMobManager.getInstance()
        // Repeated calls pass the same singleton instance again.
        AdvertManager.getInstance().registerPlatformInstance(admobManager)
    }
}
