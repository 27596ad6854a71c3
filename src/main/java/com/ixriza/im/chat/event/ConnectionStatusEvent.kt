package com.ixriza.im.chat.event

/**
 * 连接状态的事件
 * @see ConnectionStatusEventHandler
 */
class ConnectionStatusEvent(params: Any) : ImEvent(params = params)
