/*
 * Request states for a view: Begin carries no data, Success carries data, and Error carries only
 * the exception.
 */
package com.ixriza.sdk.user.base.http

/**
 * @desc    请求状态回调类
 */
sealed class ViewResult<out T>(val data: T? = null, val exception: Throwable? = null) {

    class Begin<out T> : ViewResult<T>()

    class Success<out T>(data: T?, val description: String? = null) : ViewResult<T>(data)

    class Error<out T>(exception: Throwable?, val errorMsg: String? = null) : ViewResult<T>(null, exception)
}
