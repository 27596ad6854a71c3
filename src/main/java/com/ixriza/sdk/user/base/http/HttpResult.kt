package com.ixriza.sdk.user.base.http

sealed class HttpResult<T> {

    /**
     * 请求成功
     *
     * @constructor
     *
     * @param data T?
     */
    class Success<T>(val data: T?) : HttpResult<T>()

    /**
     * 请求失败
     *
     * @constructor
     *
     * @param exception Throwable?
     * @param errorMsg String
     */
    class Error<T>(val exception: Throwable? = null, val errorMsg: String = "") : HttpResult<T>()
}
