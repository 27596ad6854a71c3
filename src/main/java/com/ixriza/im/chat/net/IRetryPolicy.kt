/*
 * Decides whether a failure is retried and performs the retry.
 */
package com.ixriza.im.chat.net

interface IRetryPolicy {
    suspend fun doRetry(request: HttpResultHandler): HttpResult<String>

    fun shouldRetry(e: Throwable?): Boolean
}
