/*
 * Declares the contract of an advert repository that preloads, loads, checks and removes rewarded
 * ads by ad unit id. It also holds the state that implementations share: loaded ads grouped by
 * string key, the preload list and its callback, a context, and an executor. getLoader turns a
 * preload entry into a BaseAdLoader.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.core.util.ThreadPool
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

abstract class BaseAdvertRepository {

    /**
     * A ConcurrentHashMap, so it can be read and written from the executor thread and from callers
     * at the same time.
     */
    internal var adPreloadMap: ConcurrentHashMap<String, List<ADRewardedAd>> = ConcurrentHashMap()

    internal var preloadCallback: OnAdPreloadResultCallback? = null

    internal var adPreloadInfoList: List<AdPreloadInfo>? = null

    var context: Context? = null

    /**
     * ThreadPool is given the name "advert_single" for this executor.
     */
    internal val singleThreadExecutor: ExecutorService = ThreadPool.newSingleThreadExecutor("advert_single")

    abstract fun preloadAds(adPreloadInfos: List<AdPreloadInfo>?, preloadCallback: OnAdPreloadResultCallback?)

    abstract fun startPreload()

    abstract fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?)

    abstract fun preloadWithUnitID(adUnitID: String)

    abstract fun hasLoadedAd(adUnitID: String):Boolean

    /**
     * The nullable return lets implementations answer null when no ad matches.
     */
    abstract fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd?

    abstract fun getLoader(adPreloadInfo: AdPreloadInfo): BaseAdLoader

    abstract fun removeAd(adRewardedAd: ADRewardedAd)

}
