package com.ixriza.im.chat.event

/**
 * sdk内消息处理的具体事件
 * @see ConnectionStatusEvent  连接状态的事件
 * @see ConversationChangedEvent 会话变化相关的事件
 * @see MessageEvent 本地消息变化相关的事件
 * @see UserInfoUpdateEvent 用户信息变化相关的事件
 */
abstract class ImEvent constructor(val params: Any)
