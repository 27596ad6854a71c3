/*
 * Holds a single consent checker for the AdMob path. queryConsentUpdate performs no lookup: it
 * releases the caller's latch at once and reports success, no timeout and status 2. Each callback
 * goes to the base class first and is then reported through AdMobReportES.
 */
package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.ixriza.sdk.component.advert.base.AbsAdvertCheckConsent
import java.util.concurrent.CountDownLatch

class AdMobConsentManager: AbsAdvertCheckConsent() {

    companion object {
        /**
         * The instance is created eagerly when the companion object is initialised.
         */
        private val manager = AdMobConsentManager()

        @JvmStatic
        fun getInstance() : AdMobConsentManager {
            return manager
        }
    }

    internal fun setConsentStatus(status: Int) {
        checkConsentStatus = status
    }

    internal fun getConsentStatus(): Int {
        // An unset status reads as 2, the same value queryConsentUpdate reports.
        return checkConsentStatus ?: 2
    }

    override fun queryConsentUpdate(context: Context, countDownLatch: CountDownLatch) {
        // Counting down first lets a thread waiting on the latch resume before the callback is
        // sent.
        countDownLatch.countDown()
        sendCallback(true, false, 2)
    }

    override fun sendCallback(isSuccess: Boolean, isTimeout: Boolean, status: Int, errorMsg: String?) {
        super.sendCallback(isSuccess, isTimeout, status, errorMsg)
        AdMobReportES.reportAdConsentStatus(isSuccess, isTimeout, status, errorMsg)
    }
}
