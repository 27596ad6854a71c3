/*
 * Carries a list of messages with action 1 for added or 2 for updated; the same list is also
 * passed up as the event's params.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.client.message.Message

/***
 * 本地消息变化相关的事件
 * @see MessageEventHandler
 */
class MessageEvent(val action: Int, val messageList: List<Message>) : ImEvent(messageList) {

    companion object {
        const val add = 1
        const val update = 2
        fun addMessages(messageList: List<Message>): MessageEvent {
            return MessageEvent(add, messageList)
        }

        fun updateMessages(messageList: List<Message>): MessageEvent {
            return MessageEvent(update, messageList)
        }
    }
}
