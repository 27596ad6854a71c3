/*
 * Manages rewarded ads per ad unit: one-off loads, batch and single-unit preloading into the
 * inherited adPreloadMap cache, and handing out a ready cached ad. Batch preloads run on
 * singleThreadExecutor and are tracked by scopeJob, so a new batch is ignored while one is
 * running. Single-unit refills run on infrequentlyExecutor and are tracked per unit in futureList
 * and by the info's isLoading flag. In this class cache lists are replaced rather than edited in
 * place: every change builds a new list and overwrites the map entry. Preload results are gathered
 * by onAdPreloadResult and delivered through the main handler, and isReady reads the cache on the
 * main thread, starting a refill when nothing is ready.
 */
package com.ixriza.sdk.component.advert.base

import android.os.Looper
import android.util.Log
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdLoadResultInfo
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.model.AdPreloadResult
import com.ixriza.sdk.component.util.LogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/*
 * 加载激励广告的基本管理
 * */
abstract class BaseRewardAdRepository : BaseAdvertRepository() {
    /**
     * Last ad handed out by getReadyRewardAd.
     */
    var rewardedAdShowing: ADRewardedAd? = null
    /**
     * Future of the running batch preload; while it is not done, preloadAds and startPreload do
     * nothing.
     */
    private var scopeJob: Future<*>? = null
    /**
     * Per-unit futures of single-unit refills, keyed by adUnitID; a later refill of the same unit
     * overwrites the entry, and entries are never removed.
     */
    private val futureList: MutableMap<String, Future<*>> = mutableMapOf()

    /**
     * Loads one ad without touching the cache. A load exception leaves result null, so the
     * callback gets AdvertError.otherError unless the loader returned its own error.
     */
    override fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?) {
        AdvertManager.getInstance().infrequentlyExecutor.submit {
            val preloadInfo = AdPreloadInfo(adUnitID)
            val loader = getLoader(preloadInfo)
            var result: AdLoadResultInfo? = null
            try {
                result = loader.loadAd()
            } catch (e: Exception) {
                LogUtil.e("advert", "load[$adUnitID] ad error: $e")
            }

            callback?.let {
                // The callback always runs on the main handler, on failure as well as on success.
                AdvertManager.getInstance().mainHandler.post {
                    if (result?.ad == null) {
                        it.onLoadComplete(null, result?.error ?: AdvertError.otherError)
                    } else {
                        it.onLoadComplete(result?.ad, null)
                    }
                }
            }
        }
    }

    /**
     * The info list and callback are replaced only when no batch is running. A call made during a
     * running batch is dropped, callback included, so that caller never receives a result.
     */
    override fun preloadAds(
        adPreloadInfos: List<AdPreloadInfo>?,
        preloadCallback: OnAdPreloadResultCallback?
    ) {
        // 如果正在预加载，就先返回，防止重复调用
        if (scopeJob == null || (scopeJob?.isDone == true)) {
            adPreloadInfoList = adPreloadInfos
            this.preloadCallback = preloadCallback

            // A null or empty list still overwrites the stored list and callback, so later
            // getReadyRewardAd calls report code 10003.
            if (adPreloadInfoList.isNullOrEmpty()) {
                return
            }
            startPreload()
        }
    }

    /**
     * Refills a single unit and appends the new ads to its cache. Units that are not in the stored
     * preload list are ignored.
     */
    override fun preloadWithUnitID(adUnitID: String) {
        val preloadInfo = adPreloadInfoList?.firstOrNull { it.adUnitID == adUnitID } ?: return
        // A unit is skipped only while its flag is set and its last future is unfinished, so a
        // stale flag with a finished future does not block a new load.
        if (preloadInfo.isLoading.get()) {
            futureList[adUnitID]?.let {
                if (!it.isDone) {
                    LogUtil.d("advert", "load running:$adUnitID")
                    return
                }
            }
        }
        preloadInfo.isLoading.set(true)

        // Runs on infrequentlyExecutor, apart from the batch thread, so a refill can run beside a
        // batch preload.
        val future = AdvertManager.getInstance().infrequentlyExecutor.submit {
            val loaderList = mutableListOf<BaseAdLoader>()
            val loadResultList = mutableListOf<AdPreloadResult>()

            val info = AdPreloadInfo(adUnitID)
            val loader = getLoader(info)
            loaderList.add(loader)

            var resultMap: Map<String, List<AdLoadResultInfo>>? = null
            try {
                resultMap = AdLoadManager.getInstance().preloadAd(loaderList.toList())
            } catch (e: Exception) {
                LogUtil.e("advert", "preload[$adUnitID] ad error: $e")
            } finally {
                // Cleared in finally so a failed load does not block later refills of the unit.
                preloadInfo.isLoading.set(false)
            }

            if (resultMap != null) {
                resultMap.forEach { (id, list) ->
                    val successList = mutableListOf<AdLoadResultInfo>()
                    list.forEach {
                        if (it.error == null && it.ad != null) {
                            successList.add(it)
                        }
                    }

                    // On success the new ads are appended to the cache: 1 cached ad plus 2 new
                    // ones gives a list of 3 and a reported count of 3. On failure the last
                    // result's error code is reported with a count of 0.
                    if (successList.isNotEmpty()) {
                        // 加载成功
                        val originalList = adPreloadMap[id]
                        val addList = mutableListOf<ADRewardedAd>()
                        originalList?.let {
                            addList.addAll(it)
                        }
                        addList.addAll(successList.mapNotNull { it.ad })
                        adPreloadMap[id] = addList.toList()

                        loadResultList.add(AdPreloadResult(id, null, addList.size))
                    } else {
                        // 加载失败
                        loadResultList.add(AdPreloadResult(id, list.last().error?.code, 0))
                    }
                    // Reports after each map entry, so with several keys the callback can fire
                    // more than once, each time with the same growing list.
                    onAdPreloadResult(loadResultList)
                }
            }
        }
        // Stored after submit, so the next call for this unit checks this future.
        futureList[adUnitID] = future
    }

    /**
     * Returns a ready cached ad or null. Off the main thread it posts the lookup to the main
     * handler and blocks for up to 5 seconds; on timeout or interrupt it returns null.
     */
    override fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd? {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            return getReadyRewardAd(adUnitID, placementId, uuid)
        }

        // 在子线程需要切换到主线程，同步等待结果
        var result: ADRewardedAd? = null
        val countDownLatch = CountDownLatch(1)
        AdvertManager.getInstance().mainHandler.post {
            try {
                // The latch is counted down in finally, so an exception in the lookup does not
                // hold the caller for the full timeout.
                result = getReadyRewardAd(adUnitID, placementId, uuid)
            } finally {
                countDownLatch.countDown()
            }
        }
        try {
            countDownLatch.await(5, TimeUnit.SECONDS)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }

        return result
    }

    /**
     * Drops the ad by replacing its unit's list with a filtered copy; List.remove drops only the
     * first equal entry, and an unknown unit leaves the map unchanged.
     */
    override fun removeAd(adRewardedAd: ADRewardedAd) {
        val adUnitId = adRewardedAd.adUnitID
        try {
            val originalList = adPreloadMap[adUnitId]
            if (originalList != null) {
                val filterList = mutableListOf<ADRewardedAd>().apply {
                    this.addAll(originalList)
                    this.remove(adRewardedAd)
                }
                adPreloadMap[adUnitId] = filterList.toList()
                LogUtil.d("advert", "移除播放的预加载的广告，广告单元:$adUnitId")
            }
        } catch (e: Exception) {
            LogUtil.e("advert", "移除播放的预加载的广告失败：$e，广告单元:$adUnitId")
        }
    }

    /**
     * True when any cached ad for the unit is loaded and not yet played; unlike getReadyRewardAd,
     * it neither prunes the cache nor starts a refill.
     */
    override fun hasLoadedAd(adUnitID: String): Boolean {
        val list = adPreloadMap[adUnitID]
        if (list.isNullOrEmpty()) return false
        list.forEach {
            if (it.isLoaded() && !it.hasPlayed) return true
        }
        return false
    }


    /**
    广告加载结束，将结果返回
     */
    private fun onAdPreloadResult(resultList: MutableList<AdPreloadResult>) {
        // Adds a result for every preloaded unit this round did not report, taken from the cache:
        // a missing or empty list gives otherError with count 0, otherwise the cached count. With
        // units A and B, only A reported and 2 ads cached for B, it adds (B, null, 2). Does
        // nothing when no callback is set.
        preloadCallback?.let { callback ->
            adPreloadInfoList?.forEach {
                val loaderList: List<ADRewardedAd>? = adPreloadMap[it.adUnitID]

                if (resultList.none { result -> it.adUnitID == result.adUnitID }) {
                    val result = if (loaderList.isNullOrEmpty()) {
                        // 找不到，说明加载不成功
                        AdPreloadResult(it.adUnitID, AdvertError.otherError.code, 0)
                    } else {
                        AdPreloadResult(it.adUnitID, null, loaderList.size)
                    }
                    resultList.add(result)
                }
            }

            // The callback field is read again inside the post, so the callback set at delivery
            // time receives the list.
            AdvertManager.getInstance().mainHandler.post {
                preloadCallback?.onPreloadComplete(resultList)
            }
        }
    }

    /**
     * Preloads only units with nothing cached; if every unit already has ads, it reports at once
     * with the cached counts.
     */
    override fun startPreload() {
        if (scopeJob == null || (scopeJob?.isDone == true)) {
            // 待预加载的
            val loadList = mutableListOf<AdPreloadInfo>()
            adPreloadInfoList?.forEach {
                val loaderList: List<ADRewardedAd>? = adPreloadMap[it.adUnitID]
                if (loaderList.isNullOrEmpty()) {
                    // 说明没有缓存过
                    loadList.add(it)
                }
            }

            if (loadList.isNotEmpty()) {
                executePreload(loadList)
            } else {
                onAdPreloadResult(mutableListOf())
            }
        }
    }

    private fun executePreload(adPreloadInfos: List<AdPreloadInfo>?) {
        adPreloadInfos?.let {
            if (it.isNotEmpty()) {
                // Stored in scopeJob so preloadAds and startPreload are skipped while this batch
                // runs.
                scopeJob = singleThreadExecutor.submit {
                    val loaderList = mutableListOf<BaseAdLoader>()
                    val loadResultList = mutableListOf<AdPreloadResult>()
                    val adMap = mutableMapOf<String, List<ADRewardedAd>>()
                    try {
                        if (adPreloadInfos.isNullOrEmpty()) {
                            return@submit
                        }
                        adPreloadInfos.forEach {
                            val loader = this.getLoader(it)
                            loaderList.add(loader)
                        }
                        val resultMap = AdLoadManager.getInstance().preloadAd(loaderList.toList())
                        // The success count is the number of results without an error, so 3
                        // results with 1 error report 2, though only results that also carry an ad
                        // are cached.
                        resultMap?.forEach { (key, value) ->
                            val errorList = mutableListOf<AdLoadResultInfo>()
                            value.forEach {
                                if (it.error != null) {
                                    errorList.add(it)
                                }
                            }

                            val loadResult: AdPreloadResult

                            // At least one result has no error. When value is empty both sizes are
                            // 0, so the unit counts as failed and falls through to otherError.
                            if (errorList.size < value.size) {
                                // 说明有加载成功的
                                val total = value.size - errorList.size
                                loadResult = AdPreloadResult(key, null, total)

                                val resultList = mutableListOf<ADRewardedAd>()
                                value.forEach {
                                    val loader = it.ad
                                    if (it.error == null && loader != null) {
                                        resultList.add(loader)
                                    }
                                }
                                adMap[key] = resultList.toList()
                            } else {
                                // 加载都失败了
                                loadResult = if (errorList.isNotEmpty()) {
                                    AdPreloadResult(key, errorList.last().error?.code, 0)
                                } else {
                                    AdPreloadResult(key, AdvertError.otherError.code, 0)
                                }
                            }

                            loadResultList.add(loadResult)
                        }
                    } catch (e: Exception) {
                        LogUtil.e("advert", "preload ad error: $e")

                        // On an exception the loaders are flagged as cancelled. Only if no unit
                        // was reported yet does each loader's unit get otherError; results already
                        // gathered are kept.
                        loaderList.forEach {
                            it.isCancel = true
                        }
                        if (loadResultList.isEmpty()) {
                            loaderList.forEach {
                                loadResultList.add(
                                    AdPreloadResult(
                                        it.adPreloadInfo.adUnitID,
                                        AdvertError.otherError.code,
                                        0
                                    )
                                )
                            }
                        }
                    }

                    // Replaces, rather than appends to, the cache entries of units with successes;
                    // failed units keep what they had.
                    this.adPreloadMap.putAll(adMap)
                    onAdPreloadResult(loadResultList)
                }
            }
        }
    }

    /**
     * Returns the first loaded, unplayed ad for the unit. Error codes: 10003 no preload list,
     * 10000 unit not in the preload list, 10002 cached ads but none ready, 10001 unit listed but
     * nothing cached.
     */
    private fun getReadyRewardAd(adUnitID: String, adPlacementId: String, uuid: String): ADRewardedAd? {
        var result: ADRewardedAd? = null
        var errMsg = ""
        var errCode = -1
        val errRewardList = mutableListOf<ADRewardedAd>()
        run lookup@{
            try {
                if (adPreloadInfoList.isNullOrEmpty()) {
                    errMsg = "未调用预加载函数，就直接查询缓存广告"
                    errCode = 10003
                    return@lookup
                }

                val originalList = adPreloadMap[adUnitID]
                if (originalList == null) {
                    // 说明传入的与预加载传入的不一致
                    if (adPreloadInfoList?.filter { it.adUnitID == adUnitID }.isNullOrEmpty()) {
                        errMsg = "传入的adUnitID与预加载传入的不一致"
                        errCode = 10000
                        return@lookup
                    }
                } else if (originalList.isNotEmpty()) {
                    // Ads checked before the ready one go to errRewardList; ads after it are not
                    // examined in this call.
                    for (reward in originalList) {
                        if (reward.isLoaded() && !reward.hasPlayed) {
                            result = reward
                            rewardedAdShowing = result
                            LogUtil.d(
                                "advert",
                                "返回预加载的广告，广告单元:${adUnitID}"
                            )
                            break
                        } else {
                            errRewardList.add(reward)
                        }
                    }

                    // 将预加载失败，或者加载的广告过期了的从缓存中移除
                    if (errRewardList.size > 0) {
                        // Discarded ads leave the cache: [x, y, z] with x stale and y ready
                        // becomes [y, z].
                        val filterList = mutableListOf<ADRewardedAd>()
                        filterList.addAll(originalList)

                        filterList.removeAll(errRewardList)
                        adPreloadMap[adUnitID] = filterList.toList()
                        LogUtil.d("advert", "移除未准备好的预加载广告，广告单元:${adUnitID}")
                    }
                    if (result == null) {
                        errMsg = "adUnitID没有准备就绪的广告"
                        errCode = 10002
                    }
                    return@lookup
                }
                // Reached when the unit is listed but has no map entry, or when its list is empty.
                errMsg = "adUnitID无预加载成功的广告"
                errCode = 10001
            } catch (e: Exception) {
                // An exception keeps whatever errMsg was set so far; if errMsg is still empty,
                // nothing is reported.
                LogUtil.e("advert", "获取预加载的广告失败：$e，广告单元:${adUnitID}")
            }
        }

        if (result == null) {
            // Any miss starts a refill of the unit; preloadWithUnitID ignores units outside the
            // preload list.
            preloadWithUnitID(adUnitID)
        }

        if (errMsg.isNotEmpty()) {
            val adError = AdvertError(errCode, errMsg)
            // The failure is reported with the first discarded ad, or with null when none was
            // discarded.
            reportAdPlay(adUnitID, adPlacementId, uuid, errRewardList.firstOrNull(), adError)

            LogUtil.d("advert", "$errMsg，广告单元:${adUnitID}")
        }

        return result
    }

    /**
     * Called by getReadyRewardAd only when a lookup fails, with its error and the first discarded
     * ad, if there is one.
     */
    abstract fun reportAdPlay(
        adUnitID: String,
        adPlacementId: String,
        uuid: String,
        rewardAd: ADRewardedAd?,
        adError: AdvertError?
    )
}
