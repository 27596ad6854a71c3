/*
 * Loads one AdMob rewarded ad and blocks until the load finishes. loadAd waits on a CountDownLatch
 * of one while requestAd posts the SDK load to the main handler. Each path in requestAd, whether
 * cancel, load failure, success or thrown error, stores an AdLoadResultInfo and counts the latch
 * down once. The wait is capped at the load timeout plus five seconds. The result's last flag says
 * whether a failed load may be retried.
 */
package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ixriza.sdk.component.advert.base.AdvertManager
import com.ixriza.sdk.component.advert.base.BaseAdLoader
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.AdLoadResultInfo
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.util.DateUtil
import com.ixriza.sdk.component.util.LogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AdMobRewardLoader (
    context: Context?,
    adPreloadInfo: AdPreloadInfo,
    isCancel: Boolean = false
) : BaseAdLoader(context, adPreloadInfo, isCancel) {

    /**
     * Used twice: as the HTTP timeout in milliseconds and, plus 5, as the latch wait in seconds,
     * e.g. 30 gives 30000 ms and 35 s.
     */
    private val httpTimeoutSeconds = AdvertManager.getInstance().adLoadTimeoutSeconds

    /**
     * Written on the main thread by requestAd's callbacks and read by loadAd after the latch
     * releases; null until one of them runs.
     */
    private var adLoadResultInfo: AdLoadResultInfo? = null

    private fun requestAd(countDownLatch: CountDownLatch) {
        AdvertManager.getInstance().mainHandler.post {
            // Cancellation is checked on the main thread just before loading; a cancelled load
            // ends with otherError and no retry.
            if (isCancel) {
                adLoadResultInfo = AdLoadResultInfo(adPreloadInfo.adUnitID, null, 0, AdvertError.otherError, null, false)
                countDownLatch.countDown()
                return@post
            }
            try {
                val adRequestBuilder = AdRequest.Builder()
                adRequestBuilder.setHttpTimeoutMillis(httpTimeoutSeconds * 1000)
                // Each registered module adds its own network extras to the builder before it is
                // built.
                AdMobManager.getInstance().registeredModuleInstance.forEach { moduleInstance ->
                    moduleInstance.setNetworkExtrasBundle(adRequestBuilder)
                }
                val startTime = DateUtil.getCurrentTimeBySeconds()
                RewardedAd.load(this.context, adPreloadInfo.adUnitID, adRequestBuilder.build(), object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                        try {
                            super.onAdFailedToLoad(loadAdError)
                            // Retry is refused only for an invalid request or a missing app id; a
                            // null error or any other code may be retried.
                            var canRetry = true
                            val advertError = when(loadAdError) {
                                null -> {canRetry = true; AdvertError.otherError}
                                else -> {
                                    canRetry = when (loadAdError.code) {
                                        AdRequest.ERROR_CODE_INVALID_REQUEST, AdRequest.ERROR_CODE_APP_ID_MISSING -> false
                                        else -> true
                                    }
                                    if (loadAdError.cause != null) {
                                        // The cause's message is appended to the SDK message, so
                                        // both reach the reports.
                                        AdvertError(loadAdError.code, loadAdError.message + "。cause:" + loadAdError.cause?.message)
                                    } else {
                                        AdvertError(loadAdError.code, loadAdError.message)
                                    }
                                }
                            }
                            reportAdPreload(startTime, null, advertError)
                            adLoadResultInfo =
                                AdLoadResultInfo(adPreloadInfo.adUnitID, null, 0, advertError, null, canRetry)
                        } finally {
                            // Counted down in finally so the waiting loader thread is released
                            // even if reporting throws.
                            countDownLatch.countDown()
                        }
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        try {
                            super.onAdLoaded(rewardedAd)
                            val rewardItem = rewardedAd.rewardItem
                            val adMobRewardAd = AdMobRewardAd(adPreloadInfo.adUnitID, rewardItem?.type ?:"", rewardItem?.amount ?:0 ,rewardedAd)
                            reportAdPreload(startTime, adMobRewardAd, null)
                            // A success carries the wrapped ad and canRetry false.
                            adLoadResultInfo = AdLoadResultInfo(
                                adPreloadInfo.adUnitID,
                                rewardItem?.type, rewardItem?.amount ?:0, null, adMobRewardAd, false

                            )
                        } finally {
                            countDownLatch.countDown()
                        }
                    }
                })
            }  catch (tr: Throwable) {
                LogUtil.e("advert", "admob加载广告失败：$tr")
                // An exception thrown before any callback, while building or starting the load,
                // becomes otherError and allows a retry.
                adLoadResultInfo = AdLoadResultInfo(adPreloadInfo.adUnitID, null, 0, AdvertError.otherError, null, true)
                countDownLatch.countDown()
            }
        }
    }

    private fun reportAdPreload(preloadTime: Long, rewardAd: AdMobRewardAd?, adError: AdvertError?) {
        AdMobReport.reportAdPreload(adPreloadInfo.adUnitID, preloadTime, rewardAd, adError)
        AdMobReportES.reportAdPreload(adPreloadInfo.adUnitID, preloadTime, adError)
    }

    override fun loadAd(): AdLoadResultInfo? {
        // Without a context no load is posted; the failure is reported and returned at once with
        // no retry.
        if (context == null) {
            val advertError = AdvertError.otherError
            reportAdPreload(DateUtil.getCurrentTimeBySeconds(), null, advertError)
            return AdLoadResultInfo(adPreloadInfo.adUnitID, null, 0, advertError, null, false)
        }
        try {
            val countDownLatch = CountDownLatch(1)
            requestAd(countDownLatch)
            // The await result is ignored; if the wait runs out before any callback,
            // adLoadResultInfo is still null and null is returned.
            countDownLatch.await(httpTimeoutSeconds + 5L, TimeUnit.SECONDS)
        } catch (e: Exception) {
            LogUtil.e("advert", "加载广告超时：$e")
        }
        return adLoadResultInfo
    }


}
