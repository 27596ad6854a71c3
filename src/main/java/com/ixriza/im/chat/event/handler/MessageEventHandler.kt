package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.chat.event.MessageEvent

class MessageEventHandler private constructor() : ImEventHandler() {
    override fun handle(event: ImEvent) {
        try {
            // Any event that is not a MessageEvent throws here and the catch prints it and drops it.
            val messageEvent = event as MessageEvent
            // The add action goes to onReceivedMessage and every other value to onMessageUpdated. A null
            // receiver means nothing is delivered.
            if (messageEvent.action == MessageEvent.add) {
                IMClientManager.messageReceiver?.onReceivedMessage(messageEvent.messageList.map { it.toIMMessage() })
            } else {
                IMClientManager.messageReceiver?.onMessageUpdated(messageEvent.messageList.map { it.toIMMessage() })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun instance(): MessageEventHandler {
            return MessageEventHandler()
        }
    }
}
