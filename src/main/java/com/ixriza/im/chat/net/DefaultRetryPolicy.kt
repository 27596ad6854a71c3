package com.ixriza.im.chat.net

import com.ixriza.sdk.core.util.NetWorkUtil
import kotlinx.coroutines.delay

class DefaultRetryPolicy : IRetryPolicy {
    private val MAX_RETRY_COUNT = 1

    /**
     * Starts at one, so each policy instance allows a single retry.
     */
    private var retryCount = MAX_RETRY_COUNT

    // Waits one second, then runs the request again while retries are left, and gives its result.
    override suspend fun doRetry(request: HttpResultHandler): HttpResult<String> {
        if (retryCount > 0) {
            delay(1000)
            retryCount--
            return request.execute()
        }
        return HttpResult.Error()
    }

    override fun shouldRetry(e: Throwable?): Boolean {
        // A null throwable counts as a network error, so it can be retried.
        val networkError = e == null || NetWorkUtil.isNetworkException(e)
        return networkError && (retryCount > 0)
    }
}
