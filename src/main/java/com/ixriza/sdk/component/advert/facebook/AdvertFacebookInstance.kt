/*
 * Module instance for the AdMob manager whose init, network-extras and mute hooks all do nothing,
 * so registering it changes no requests or settings.
 */
package com.ixriza.sdk.component.advert.facebook

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.ixriza.sdk.component.advert.admob.IAdMobModuleInstance

class AdvertFacebookInstance : IAdMobModuleInstance {

    override fun initModule(context: Context, dataMap: Map<String, Any>?) {
    }

    override fun setNetworkExtrasBundle(builder: AdRequest.Builder) {
    }

    override fun setAppMuted(sound: Boolean) {
    }
}
