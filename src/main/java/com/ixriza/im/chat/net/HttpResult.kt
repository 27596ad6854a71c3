/*
 * The outcome of a request: Success with nullable data, or Error with its cause.
 */
package com.ixriza.im.chat.net

sealed class HttpResult<out T> {
    class Success<out T>(val data: T?) : HttpResult<T>()

    class Error<out T>(val exception: Throwable? = null, val errorMsg: String = "") : HttpResult<T>()
}
