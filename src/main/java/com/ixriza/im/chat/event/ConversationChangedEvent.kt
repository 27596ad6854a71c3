/*
 * Describes a change to the conversation list as an integer action code plus a list of
 * conversations, which the handler reads back as params. Entries may be null and are skipped by
 * the handler, and clearEvent carries an empty list because clearing needs no conversations.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.client.model.ConversationInfo

/**
 * 会话变化相关的事件
 * @see ConversationChangedEventHandler
 */
class ConversationChangedEvent : ImEvent {
    /**
     * Holds one of the companion codes 1 to 5; the handler treats any code other than remove,
     * clear or syncGroup as an add-or-update.
     */
    val action: Int

    constructor(action: Int, params: List<ConversationInfo?>) : super(params = params) {
        this.action = action
    }

    companion object {
        const val add = 1
        const val remove = 2
        const val update = 3
        const val clear = 4
        const val syncGroup = 5

        fun addedEvent(params: List<ConversationInfo?>): ConversationChangedEvent {
            return ConversationChangedEvent(add, params)
        }

        fun removedEvent(params: List<ConversationInfo?>): ConversationChangedEvent {
            return ConversationChangedEvent(remove, params)
        }

        fun updatedEvent(params: List<ConversationInfo?>): ConversationChangedEvent {
            return ConversationChangedEvent(update, params)
        }

        fun syncGroupEvent(params: List<ConversationInfo>): ConversationChangedEvent {
            return ConversationChangedEvent(syncGroup, params)
        }

        fun clearEvent(): ConversationChangedEvent {
            return ConversationChangedEvent(clear, emptyList())
        }
    }

}
