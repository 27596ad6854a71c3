/*
 * Preloads ads for several loaders in parallel on AdvertManager's infrequentlyExecutor and
 * collects each loader's results by ad unit ID. Each task calls preload up to preloadedCount times
 * and stops early after a result that carries an error. preload itself retries loadAd while the
 * result asks for a retry. preloadAd blocks the calling thread on every future, so it returns only
 * after all loaders finish.
 */
package com.ixriza.sdk.component.advert.base

import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.AdLoadResultInfo
import com.ixriza.sdk.component.util.LogUtil

import java.util.concurrent.Callable

class AdLoadManager {
    private val maxRetryCount = 2
    private val retryDelaySeconds = 5

    private fun preload(worker: BaseAdLoader): AdLoadResultInfo {
        var loadResult: AdLoadResultInfo? = null
        var retryCount = 0
        // Trace: the first loadAd asks for a retry, retryCount becomes 1 and the thread sleeps.
        // The second attempt makes it 2 and sleeps again. After the third attempt it becomes 3 and
        // the loop exits, so there are at most three loads with 10 seconds of sleep. A null result
        // also counts as needing a retry.
        while (!worker.isCancel && !Thread.currentThread().isInterrupted) {
            loadResult = worker.loadAd()
            if (worker.isCancel || loadResult?.needRetry == false) {
                break
            }
            if (++retryCount > maxRetryCount) {
                break
            }
            // If the thread is interrupted during the sleep, an exception leaves preload;
            // preloadAd's loop logs it and goes on to the next index.
            Thread.sleep(retryDelaySeconds * 1000L)
            if (retryCount > maxRetryCount) {
                break
            }
        }
        // loadResult stays null only when the loader was cancelled or the thread interrupted
        // before the first load.
        return loadResult ?: AdLoadResultInfo(
            worker.adPreloadInfo.adUnitID,
            error = AdvertError.otherError
        )
    }

    /**
     * 1、将多个广告单元ID的加载放入多线程中加载
     * 2、当某一个广告单元加载结果需要重试时，隔5S后重试，最大重试次数2次
     * 3、所有广告单元加载完毕，返回各广告单元的加载结果
     */
    internal fun preloadAd(loaders: List<BaseAdLoader>): Map<String, List<AdLoadResultInfo>> {
        val resultMap = mutableMapOf<String, List<AdLoadResultInfo>>()
        if (loaders.isEmpty()) {
            return resultMap
        }
        val futureList = loaders.map { loader ->
            AdvertManager.getInstance().infrequentlyExecutor.submit(Callable<Pair<String, List<AdLoadResultInfo>>> {
                val preloadedCount = loader.adPreloadInfo.preloadedCount
                val loadResults = mutableListOf<AdLoadResultInfo>()
                // A preloadedCount of zero or less still puts an empty list in the map for this ad
                // unit.
                for (index in 0 until preloadedCount) {
                    try {
                        val result = preload(loader)
                        loadResults.add(result)
                        LogUtil.d(AdvertManager.TAG, result.toString())
                        if (result.error != null) {
                            break
                        }
                    } catch (e: Exception) {
                        LogUtil.e(AdvertManager.TAG, "当前广告单元加载失败:$e")
                    }
                }
                Pair(loader.adPreloadInfo.adUnitID, loadResults)
            })
        }
        // 获取各线程的结果并填充到map中
        val results = futureList.map { future ->
            try {
                // A task that failed is dropped, so its ad unit is missing from the map. If two
                // loaders share an adUnitID, the later one in the list overwrites the earlier.
                future.get()
            } catch (e: Exception) {
                null
            }
        }
        for (result in results) {
            result?.let { resultMap[it.first] = it.second }
        }
        return resultMap
    }

    companion object {
        private val manager = AdLoadManager()
        @JvmStatic
        fun getInstance(): AdLoadManager {
            return manager
        }
    }
}
