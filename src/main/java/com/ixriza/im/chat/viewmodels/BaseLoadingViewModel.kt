/*
 * Base ViewModel that holds a loading flag as LiveData together with a main-thread Handler.
 * closeLoading clears the flag after a delay, so that short loads still show the loading state.
 */
package com.ixriza.im.chat.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

open class BaseLoadingViewModel : ViewModel() {
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun loadingLiveData(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    var handler: Handler = Handler(Looper.getMainLooper())

    // Keeps the loading state for at least 200 ms after start
    fun closeLoading(startTime: Long) {
        val useTime = System.currentTimeMillis() - startTime
        // Example: a start 50 ms ago gives a delay of 200, not 150; a start 300 ms ago clears at
        // once.
        val delay: Long = if (useTime > 200) 0 else 200
        // The runnable runs on the main looper, where setting value directly is allowed.
        handler.postDelayed(Runnable { loadingLiveData.value = false }, delay)
    }
}
