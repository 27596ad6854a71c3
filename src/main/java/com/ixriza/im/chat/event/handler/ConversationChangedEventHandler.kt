/*
 * Keeps an in-memory list of conversations in step with conversation change events, and tells the
 * app's conversation listener what was added, removed or changed. Each event's infos are first
 * converted to IMConversation. syncGroup replaces all group conversations, and remove deletes
 * matching entries. clear empties the list without notifying anyone, and every other action
 * inserts or replaces entries by equality.
 */
package com.ixriza.im.chat.event.handler

import android.util.Log
import androidx.annotation.MainThread

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.sdk.core.util.GsonUtil

class ConversationChangedEventHandler : ImEventHandler() {

    /**
     * Both remove and the upsert branch match entries by IMConversation equality, through indexOf
     * and remove.
     */
    val conversationList = mutableListOf<IMConversation>()

    @MainThread
    override fun handle(event: ImEvent) {
        // Any exception, including a failed cast, is logged and the event is dropped.
        try {
            event as ConversationChangedEvent
            val list = (event.params as List<ConversationInfo?>).map { it?.toIMConversation() }
            if (event.action == ConversationChangedEvent.syncGroup) {
                IMLogUtil.xlogD("syncGroup===start")
                // Every group-type conversation is dropped before the new ones are added, so group
                // entries are replaced by the non-null incoming list. Listeners see the removal
                // before the addition.
                val conversationsToRemove = conversationList.filter {
                    it.type == Conversation.ConversationType.Group.value
                }
                if (conversationsToRemove.isNotEmpty()) {
                    IMLogUtil.xlogD("conversationsToRemove===${GsonUtil.toJsonStr(conversationsToRemove)}")
                    conversationList.removeAll(conversationsToRemove)
                    IMClientManager.conversationListener
                        ?.onConversationRemoved(conversationsToRemove)
                }
                
                val conversationsToAdd = list.filterNotNull()
                if (conversationsToAdd.isNotEmpty()) {
                    IMLogUtil.xlogD("conversationsToAdd===${GsonUtil.toJsonStr(conversationsToAdd)}")
                    conversationList.addAll(conversationsToAdd)
                    IMClientManager.conversationListener?.onConversationAdded(conversationsToAdd)
                }
                IMLogUtil.xlogD("syncGroup===end")
            } else if (event.action == ConversationChangedEvent.remove) {
                // Removes only the first equal entry for each conversation, yet the listener
                // receives the whole converted list, nulls included, even when nothing matched.
                list.filterNotNull().forEach { conversationList.remove(it) }
                IMLogUtil.xlogD("conversationsToRemove===${GsonUtil.toJsonStr(list)}")
                IMClientManager.conversationListener?.onConversationRemoved(list)
            } else if (event.action == ConversationChangedEvent.clear) {
                // No listener is called here, so the app is not told of the clear.
                conversationList.clear()
            } else {
                // Add and update share this branch, so either action can produce both callbacks.
                // For example, list [A, B] with incoming [B2, C], where B2 equals B, becomes [A,
                // B2, C] and fires onConversationAdded([C]) and onConversationChanged([B2]).
                val conversationsToAdd = mutableListOf<IMConversation>()
                val conversationsToUpdate = mutableListOf<IMConversation>()

                list.filterNotNull().forEach {
                    val index = conversationList.indexOf(it)
                    if (index >= 0) {
                        conversationList[index] = it
                        conversationsToUpdate.add(it)
                    } else {
                        conversationList.add(it)
                        conversationsToAdd.add(it)
                    }
                }
                if (conversationsToAdd.isNotEmpty()) {
                    IMLogUtil.xlogD("conversationsToAdd===${GsonUtil.toJsonStr(conversationsToAdd)}")
                    IMClientManager.conversationListener?.onConversationAdded(conversationsToAdd)
                }
                if (conversationsToUpdate.isNotEmpty()) {
                    IMLogUtil.xlogD("conversationsToUpdate===${GsonUtil.toJsonStr(conversationsToUpdate)}")
                    IMClientManager.conversationListener?.onConversationChanged(
                            conversationsToUpdate
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("ConversationChangedEventHandler", "handle event failed", e)
        }
    }

    companion object {
        fun instance(): ConversationChangedEventHandler {
            return ConversationChangedEventHandler()
        }
    }
}
