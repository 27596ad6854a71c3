/*
 * Receives conversation events through the ConversationHandler methods and sends nearly all of
 * them to DefaultConversationListRepository.update. That method reloads the list from the store,
 * then calls back notifyUpdated here, which passes the change on to the registered
 * ConversationUpdateCallbacks. A second listener list receives user info updates, and message
 * listeners are handed straight to ChatManager. Both lists are CopyOnWriteArrayLists, so
 * registering or removing a listener during a callback does not disturb the iteration in progress.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.ui.ConversationUpdateCallback
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.client.remote.OnReceiveMessageListener
import com.ixriza.im.client.remote.OnUserInfoUpdateListener
import java.util.concurrent.CopyOnWriteArrayList

/** hands the client's conversation changes to the conversation list */
object ConversationHandlerDispatcher : ConversationHandler {
    private val repository = DefaultConversationListRepository
    private val userInfoUpdateCallbacks = CopyOnWriteArrayList<OnUserInfoUpdateListener>()
    private val conversationUpdateCallbacks = CopyOnWriteArrayList<ConversationUpdateCallback>()

    /**
     * The load finishes before the callbacks run, so onConversationListInit already sees the
     * filled memory list, and callback runs last.
     */
    override fun init(callback: () -> Unit) {
        repository.getConversationListFromDB()
        conversationUpdateCallbacks.forEach { it.onConversationListInit() }
        callback()
    }

    override fun getTotalUnreadCount(): UnreadCount = repository.getTotalUnreadCount()

    override fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount =
        repository.getTotalUnreadCountExclude(conversationInfo)

    /**
     * Adding and updating are handled alike, because update itself tells an added conversation
     * from a changed one by comparing the list before and after the reload.
     */
    override fun handleAddConversation(conversationInfo: ConversationInfo) {
        repository.update(conversationInfo.conversation)
    }

    override fun handleUpdateConversation(conversationInfo: ConversationInfo) {
        repository.update(conversationInfo.conversation)
    }

    override fun handleConversationChanged(conversationInfo: ConversationInfo, createConversationIfNotExist: Boolean) {
        // Without createConversationIfNotExist, a change to a conversation that is not in the
        // memory list is ignored, so it does not appear in the list. With the flag set, update
        // reloads the list and may add it.
        if (createConversationIfNotExist || repository.getConversationListFromMem().any { it.conversation == conversationInfo.conversation }) {
            repository.update(conversationInfo.conversation)
        }
    }

    override fun handleConversationRemoved(conversation: Conversation) {
        // A removal also goes through update: if the store no longer has the conversation, the
        // reload leaves it out and update reports it to the game as removed.
        repository.update(conversation)
    }

    override fun handleSendStatusChanged(message: Message) {
        repository.update(message.conversation)
    }

    /** the list holds no group infos: nothing to change */
    override fun handleGroupInfoUpdate(groupInfoList: List<GroupInfo>) {
    }

    override fun handleUserInfoUpdate(userInfoList: List<UserInfo>) {
        // User info changes only reach their own listeners; the conversation list is not reloaded
        // for them.
        userInfoUpdateCallbacks.forEach { it.onUserInfoUpdate(userInfoList) }
    }

    fun registerConversationUpdateCallback(callback: ConversationUpdateCallback) {
        conversationUpdateCallbacks.add(callback)
    }

    fun unRegisterConversationUpdateCallback(callback: ConversationUpdateCallback) {
        conversationUpdateCallbacks.remove(callback)
    }

    /** the list was read again after conversation changed */
    internal fun notifyUpdated(conversation: Conversation) {
        // Each callback gets the call for the single conversation before the call for the whole
        // list.
        conversationUpdateCallbacks.forEach {
            it.onConversationUpdate(conversation)
            it.onConversationListUpdate()
        }
    }

    fun addOnReceiveMessageListener(listener: OnReceiveMessageListener) {
        // These listeners are not kept here, so they must also be removed through
        // removeOnReceiveMessageListener.
        ChatManager.Instance().addOnReceiveMessageListener(listener)
    }

    fun removeOnReceiveMessageListener(listener: OnReceiveMessageListener) {
        ChatManager.Instance().removeOnReceiveMessageListener(listener)
    }

    fun registerUserInfoUpdateCallback(callback: OnUserInfoUpdateListener) {
        userInfoUpdateCallbacks.add(callback)
    }

    fun unRegisterUserInfoUpdateCallback(callback: OnUserInfoUpdateListener) {
        userInfoUpdateCallbacks.remove(callback)
    }

    /** the list is read again from the store on its next use */
    fun reset() {
        repository.clear()
    }

    /** GDPR: forgets the users who asked for it, their private chats and their messages */
    fun handleGdpr(uidList: List<String>) {
        // gdprDeleteFriend runs once per uid, then the messages are deleted in one call. The list
        // is reloaded and the unread counts are sent, but notifyUpdated is not called, so
        // ConversationUpdateCallbacks are not told.
        uidList.forEach { ChatManager.Instance().gdprDeleteFriend(it) }
        ChatManager.Instance().deleteMessageWithUserIds(uidList)
        repository.getConversationListFromDB()
        repository.notifyUnread()
    }
}
