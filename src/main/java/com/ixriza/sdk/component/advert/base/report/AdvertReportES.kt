/*
 * Builds camelCase event maps for ad consent, SDK and platform initialisation, play, preload,
 * custom reward data and earned rewards, and sends them to IxriZaLogger under fixed event names.
 * Info events are passed together with a fresh duration map that nothing here fills, so it always
 * goes out empty. Platform-init failures and empty custom reward strings go through logFatal
 * instead: the first with the thrown error and the second with none.
 */
package com.ixriza.sdk.component.advert.base.report

import android.util.Log
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.util.DateUtil
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.LogUtil

/**
 * Sends camelCase-keyed events through IxriZaLogger. Unlike AdvertReport, times here are sent as
 * strings. Exceptions are logged and swallowed, never rethrown.
 */
object AdvertReportES {


    /**
     * Records the consent outcome for one ad platform; status and the timeout flag are sent
     * whatever the result, while errorDescription is added only on failure, with a null message
     * sent as an empty string.
     */
    fun reportAdConsentStatus(adPlatform: String, isSuccess: Boolean,
                              isTimeout: Boolean, status: Int, errorMsg: String?) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()
            values["adPlatform"] = adPlatform
            values["consentStatus"] = status
            values["consentCheckTimeout"] = isTimeout

            if (isSuccess) {
                values["result"] = "success"
            } else {
                values["result"] = "fail"
                values["errorDescription"] = errorMsg ?: ""
            }
            IxriZaLogger.logInfo("adConsentStatus", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdInit(adAppId: String?, ext: Map<String, Any>, adPlatform: String, adForm: String) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()

            values["adAppId"] = adAppId ?: ""
            // ext is merged after adAppId, so an ext entry named adAppId replaces the argument,
            // but adForm and adPlatform are written afterwards and always win over ext; for
            // example, ext {adForm=banner} with adForm "rewarded" sends "rewarded".
            values.putAll(ext)
            values["adForm"] = adForm
            values["adPlatform"] = adPlatform
            IxriZaLogger.logInfo("adInit", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    /**
     * Sends the platform initialisation failure as a fatal entry carrying the throwable itself,
     * with its message copied into errorDescription, or an empty string when the message is null.
     */
    fun reportAdPlatformInit(adPlatform: String, error: Throwable) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            values["adPlatform"] = adPlatform
            values["errorDescription"] = error.message ?: ""
            IxriZaLogger.logFatal(error, values, "adPlatformInit", "")
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPlay(adUnitID: String, ext: Map<String, Any>, playTime: Long,
                     adPlatform: String, adForm: String, adError: AdvertError?) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()
            values["adUnitID"] = adUnitID
            values["adPlatform"] = adPlatform
            values["adForm"] = adForm
            // uuid falls back to an empty string when ext has no uuid entry.
            values["uuid"] = ext["uuid"] ?: ""

            // playTime is sent as a string under timestamp, and the outcome here is recorded only
            // as success or fail.
            values["timestamp"] = playTime.toString()

            if (adError == null) {
                values["result"] = "success"
            } else {
                values["result"] = "fail"
            }
            IxriZaLogger.logInfo("adPlay", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPreload(adUnitID: String, preloadTime: Long, adPlatform: String,
                        adForm: String, adError: AdvertError?) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()
            values["adUnitID"] = adUnitID
            values["preloadStartTime"] = preloadTime.toString()
            values["adPlatform"] = adPlatform
            values["adForm"] = adForm
            // The end time is read at report time and turned into a string, like the start time
            // passed in.
            values["preloadEndTime"] = DateUtil.getCurrentTimeBySeconds().toString()

            if (adError == null) {
                values["result"] = "success"
            } else {
                values["result"] = "fail"
                // On failure, both the code and the message of the AdvertError are included.
                values["errorCode"] = adError.code
                values["errorDescription"] = adError.message
            }
            IxriZaLogger.logInfo("adPreload", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportCustomData(adUnitID: String, mapData: Map<String, Any>,
                         customData: String?, adPlatform: String, adForm: String) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()
            values["adUnitID"] = adUnitID
            values["adPlatform"] = adPlatform
            values["adForm"] = adForm
            // The raw map is nested as a single value under originalData rather than merged into
            // the event.
            values["originalData"] = mapData
            values["customDataString"] = customData ?: ""
            IxriZaLogger.logInfo("adCustomData", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportCustomDataEmpty(adUnitID: String, errorDescription: String,
                              errorValue: Map<String, Any>) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            values["adUnitID"] = adUnitID
            values["errorDescription"] = errorDescription
            values["errorValue"] = errorValue
            // Logged as fatal with no throwable; the event name and a fixed message are given as
            // the last two arguments.
            IxriZaLogger.logFatal(null, values, "emptyCustomReardString", "Custom reward string is empty")
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportEarnReward(adUnitID: String, ext: Map<String, Any>, earnedTime: Long,
                         adPlatform: String, adForm: String, ad: ADRewardedAd?) {
        try {
            val values: MutableMap<String, Any?> = mutableMapOf()
            val duration: MutableMap<String, Any?> = mutableMapOf()
            values["adUnitID"] = adUnitID
            values["adPlatform"] = adPlatform
            values["adForm"] = adForm
            values["uuid"] = ext["uuid"] ?: ""
            values["rewardType"] = ad?.adItem ?: ""
            // A null ad gives rewardAmount "0" and empty rewardType and adNetworkClassName, so all
            // keys are present.
            values["rewardAmount"] = (ad?.adAmount ?: 0).toString()
            values["adNetworkClassName"] = ad?.adNetworkClassName ?: ""
            values["timestamp"] = earnedTime.toString()

            IxriZaLogger.logInfo("didEarnReward", values, duration)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }
}
