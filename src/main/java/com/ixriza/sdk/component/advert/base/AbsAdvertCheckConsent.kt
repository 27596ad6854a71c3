/*
 * Runs a consent check on one background thread. checkConsentStatus submits a task that calls the
 * subclass's queryConsentUpdate with a one-count latch and waits up to 15 seconds. On timeout or
 * exception it reports a negative result itself, using the last known status or 2 when none is
 * set. If the latch is counted down in time, this class sends nothing, so the result must come
 * from a sendCallback call made elsewhere. sendCallback delivers on the main thread, first to
 * onCheckCallback and then to every queued waiting callback.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import android.os.Looper
import android.util.Log

import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.util.ThreadPool

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

abstract class AbsAdvertCheckConsent {
    /**
     * Stays null until something outside this class sets it; every fallback here turns null into
     * 2.
     */
    var checkConsentStatus: Int? = null
    private val TIMEOUT = 15L
    private val singleThreadExecutor = ThreadPool.newSingleThreadExecutor("advert_consent_single")
    private var scopeJob: Future<Unit>? = null
    var onCheckCallback: OnCheckConsentCallback? = null
    private val waitingCallbacks = ArrayList<OnCheckConsentCallback>()

    fun checkConsentStatus(context: Context, callback: OnCheckConsentCallback?) {
        // A check that is still running is not started again
        scopeJob.apply {
            if (this != null && !isDone) {
                if (callback != null) synchronized(waitingCallbacks) { waitingCallbacks.add(callback) }
                return
            }
        }

        // This line is reached only when no check is running; the callback of a caller that was
        // turned away is held in waitingCallbacks and answered with the running check's result.
        onCheckCallback = callback
        // Keeping the Future lets a later call see that the check is still running and queue its
        // callback instead.
        scopeJob = singleThreadExecutor.submit(Callable {
            try {
                val countDownLatch = CountDownLatch(1)
                queryConsentUpdate(context, countDownLatch)
                // await returns false only when the 15 seconds pass without a count-down; this is
                // the only path that reports isTimeout as true.
                if (!countDownLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                    sendCallback(false, true, checkConsentStatus ?: 2)
                }
            } catch (throwable: Throwable) {
                LogUtil.e(AdvertManager.TAG, "User's consent status failed to timeout:${Log.getStackTraceString(throwable)}" )
                sendCallback(false, false, checkConsentStatus ?: 2, Log.getStackTraceString(throwable))
            }
        })
    }

    abstract fun queryConsentUpdate(context: Context, countDownLatch: CountDownLatch)

    /**
     * Both branches do the same three steps, so callbacks always run on the main looper. Clearing
     * onCheckCallback means a second sendCallback for the same check does not answer it twice.
     */
    open fun sendCallback(canRequestAd: Boolean, isTimeout: Boolean, status: Int, errorMsg: String? = "") {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            onCheckCallback?.onCheckConsentStatus(canRequestAd, status)
            onCheckCallback = null
            notifyWaitingCallbacks(canRequestAd, status)
            return
        }
        AdvertManager.getInstance().mainHandler.post {
            onCheckCallback?.onCheckConsentStatus(canRequestAd, status)
            onCheckCallback = null
            notifyWaitingCallbacks(canRequestAd, status)
        }
    }

    /**
     * The copy is taken and the list cleared under the lock, and the callbacks run outside it. A
     * callback queued after the clear waits for the next sendCallback.
     */
    private fun notifyWaitingCallbacks(canRequestAd: Boolean, status: Int) {
        val waiting = synchronized(waitingCallbacks) {
            waitingCallbacks.toList().also { waitingCallbacks.clear() }
        }
        waiting.forEach { it.onCheckConsentStatus(canRequestAd, status) }
    }

    open fun openConsentTestModel(context: Context) {}
}
