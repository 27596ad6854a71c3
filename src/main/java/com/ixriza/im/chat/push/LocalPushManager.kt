/*
 * Singleton that registers itself once with ChatManager when the object is first initialized. It
 * fans each received message batch out to its own listener list. Callers add and remove listeners
 * here rather than on ChatManager, and adding the same listener twice is ignored.
 */
package com.ixriza.im.chat.push

import com.ixriza.im.client.message.Message
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.client.remote.OnReceiveMessageListener

object LocalPushManager : OnReceiveMessageListener {

    @JvmField
    val onReceiveMessageListeners: MutableList<OnReceiveMessageListener> = mutableListOf<OnReceiveMessageListener>()

    init {
        ChatManager.Instance().addOnReceiveMessageListener(this)
    }

    fun addOnReceiveMessageListener(onReceiveMessageListener: OnReceiveMessageListener) {
        if (!onReceiveMessageListeners.contains(onReceiveMessageListener)) {
            onReceiveMessageListeners.add(onReceiveMessageListener)
        }
    }

    fun removeOnReceiveMessageListener(onReceiveMessageListener: OnReceiveMessageListener) {
        if (onReceiveMessageListeners.contains(onReceiveMessageListener)) {
            onReceiveMessageListeners.remove(onReceiveMessageListener)
        }
    }

    /**
     * Each listener receives the same list and hasMore flag, in the order it was added.
     */
    override fun onReceiveMessage(messages: MutableList<Message>?, hasMore: Boolean) {
        onReceiveMessageListeners.forEach {
            it.onReceiveMessage(messages, hasMore)
        }
    }
}
