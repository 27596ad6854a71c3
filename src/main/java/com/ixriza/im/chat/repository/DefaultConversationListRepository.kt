/*
 * Keeps a CopyOnWriteArrayList mirror of the stored list, along with the conversation that is
 * selected. Writes go to the local data source first and then through update. update reloads the
 * whole list, marks the selection again, notifies the ConversationHandlerDispatcher callbacks and
 * the UnreadProvider, and tells CallGameProxy whether the conversation entered or left the list.
 * removeConversation and both setupConversation overloads write without reloading.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.Config
import com.ixriza.im.chat.provider.UnreadProvider
import com.ixriza.im.chat.repository.db.ConversationListLocalDataSource
import com.ixriza.im.client.message.GameExtra
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.game.CallGameProxy
import sdk.base.service.core.locator.ServiceLocator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The conversation list in memory, loaded from the local store and kept in step with it. Each
 * change tells the unread provider, which tells the game.
 */
object DefaultConversationListRepository : ConversationListRepository {
    private val dataSource: ConversationListDataSource = ConversationListLocalDataSource()
    private val conversations = CopyOnWriteArrayList<ConversationInfo>()
    /**
     * This value survives reloads, because getConversationListFromDB uses it to set isSelected
     * again on every object it loads.
     */
    private var selected: Conversation? = null

    /**
     * Returns a snapshot copy, so callers cannot change the mirror and do not see later reloads.
     */
    override fun getConversationListFromMem(): List<ConversationInfo> = ArrayList(conversations)

    override fun getConversationListFromDB(): List<ConversationInfo> {
        val list = dataSource.getConversationListSync(Config.types, Config.getLines())
        // The selection is marked before the new list is swapped in, so readers of the memory list
        // get objects that are already marked.
        list.forEach { it.isSelected = it.conversation == selected }
        conversations.clear()
        conversations.addAll(list)
        return list
    }

    /**
     * Sums the unread values of the last loaded list. For example, conversations with 2, 0 and 5
     * unread give 7.
     */
    override fun getTotalUnreadCount(): UnreadCount = UnreadCount().apply { unread = conversations.sumOf { it.unreadCount.unread } }

    override fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount = UnreadCount().apply {
        // The excluded conversation is matched by Conversation equality. With 2, 0 and 5 unread,
        // excluding the one with 5 gives 2.
        unread = conversations.filter { it.conversation != conversationInfo.conversation }.sumOf { it.unreadCount.unread }
    }

    override fun insertConversation(type: Int, target: String, line: Int, timestamp: Long): ConversationInfo? {
        dataSource.insertConversation(type, target, line, timestamp)
        // The key is built with the given line, not Config.line. The result is null if the
        // reloaded list, which is filtered by Config.types and Config.getLines(), does not contain
        // it, for example when the line is not among those lines.
        return update(Conversation(Conversation.ConversationType.type(type), target, line))
    }

    override fun selectConversation(conversationInfo: ConversationInfo) {
        selected = conversationInfo.conversation
        // Changes only the flags in memory: nothing is written to the store and no callback is
        // told.
        conversations.forEach { it.isSelected = it.conversation == selected }
    }

    override fun clearUnReadStatus(conversationInfo: ConversationInfo, conversation: Conversation) {
        dataSource.clearUnreadStatus(conversationInfo, conversation)
        update(conversation)
    }

    override fun removeConversation(conversation: Conversation, clearMessage: Boolean) {
        dataSource.removeConversation(conversation, clearMessage)
    }

    override fun setConversationTop(conversationInfo: ConversationInfo, conversation: Conversation, top: Boolean) {
        dataSource.setConversationTop(conversationInfo, conversation, top)
        update(conversation)
    }

    override fun setupConversation(info: ConversationInfo) {
        dataSource.setupConversation(info)
    }

    /** the conversation the game has open, by its target and its type */
    fun setupConversation(target: String, conversationType: Int) {
        setupConversation(ConversationInfo().apply {
            // The line comes from Config.line rather than from the caller.
            conversation = Conversation(Conversation.ConversationType.type(conversationType), target, Config.line)
        })
    }

    override fun getConversationInfo(conversation: Conversation): ConversationInfo? = dataSource.getConversationInfo(conversation)

    override fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo? = dataSource.getGroupInfo(groupId, refresh)

    override fun getConversationUnreadCount(conversationInfo: ConversationInfo): UnreadCount = conversationInfo.unreadCount

    /** the game's side of the conversation: for a group its kind, for a player what the game told of them */
    fun getConversationDetail(conversationInfo: ConversationInfo): GameExtra {
        val conversation = conversationInfo.conversation
        if (conversation.isGroup) {
            // bizType is null when the cached group info (refresh false) is missing or has no
            // voice-level extra.
            return GameExtra().apply { bizType = getGroupInfo(conversation.target, false)?.groupTextVoiceLevelExtra?.bizType }
        }
        // Falls back to an empty GameExtra when the user info has none.
        return ChatManager.Instance().getUserInfo(conversation.target, false).gameExtra ?: GameExtra()
    }

    override fun clear() {
        conversations.clear()
    }

    /** reads the list again from the store after conversation changed, and tells the unread counts and the game whether it came or went */
    fun update(conversation: Conversation): ConversationInfo? {
        // Membership is checked before the reload, so comparing it with the result tells an
        // addition from a removal. For example, absent before and present after calls
        // onConversationAdded, while present in both only notifies.
        val listed = conversations.any { it.conversation == conversation }
        getConversationListFromDB()
        // This runs after the reload, so the callbacks read the fresh list.
        ConversationHandlerDispatcher.notifyUpdated(conversation)
        notifyUnread()
        val info = conversations.firstOrNull { it.conversation == conversation }
        if (!listed && info != null) {
            CallGameProxy.getInstance().onConversationAdded(conversation)
        } else if (listed && info == null) {
            CallGameProxy.getInstance().onConversationRemoved(conversation)
        }
        return info
    }

    fun notifyUnread() {
        // Does nothing when no UnreadProvider is registered. Otherwise it sends the
        // per-conversation counts first, then the total from the memory list.
        ServiceLocator.getService(UnreadProvider::class.java)?.let {
            it.notifyConversationUnread()
            it.notifyUnread(getTotalUnreadCount().unread)
        }
    }
}
