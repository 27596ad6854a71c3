/*
 * Callback contract reporting connection status changes as an integer code plus optional message.
 */
package com.ixriza.im.entry

/**
 *描述：长连接状态回调
 *
 */
interface IMConnectionListener {
    fun onConnectionStatusChanged(code: Int, msg: String?)
}
