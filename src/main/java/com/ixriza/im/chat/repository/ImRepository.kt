/*
 * Serves as the one entry point the chat layer uses for auth, message paging and sending,
 * conversation bookkeeping and user-data deletion, and hands storage and transport to the five
 * resource objects held as fields. Local reads and writes go through dbResource, and server
 * traffic goes through httpResource and longlinkResource. After most local changes a
 * ConversationChangedEvent or MessageEvent is dispatched through EventDispatcher, so listeners see
 * the new state. doAuth sets Config.line from the auth result, and every Conversation built here
 * except in insertConversation is keyed to that line, so auth must have run first. Callbacks
 * handed to callers are posted to the main thread through IMScope.
 */
package com.ixriza.im.chat.repository

import android.os.RemoteException
import android.text.TextUtils
import com.ixriza.im.chat.Config
import com.ixriza.im.chat.datareport.DataReportUtil
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.event.MessageEvent
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.NetworkException
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.CustomMessageContent
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.MessageContent
import com.ixriza.im.client.message.SoundMessageContent
import com.ixriza.im.client.message.StickerMessageContent
import com.ixriza.im.client.message.TextMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.message.core.MessageStatus
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.GroupListCallback
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.client.remote.SendMessageCallback
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice
import im.sdk.config.SdkConfig
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object ImRepository {

    @JvmField
    val httpResource = ImHttpResource()
    @JvmField
    val longlinkResource = ImLongLinkResource()
    @JvmField
    val dbResource = ImDbResource()
    @JvmField
    val memoryResource = ImMemoryResource()
    @JvmField
    val spResource = ImSpResource()

    internal fun init() {

    }

    /**
     * Builds an outgoing message already marked Send and Sending. Its serverTime comes from the
     * local clock. The conversation is keyed to the current Config.line, and extra is written onto
     * the content object rather than the message.
     */
    private fun createMessage(
        conversationType: Int,
        targetUid: String,
        extra: String?,
        messageContent: MessageContent
    ): Message {
        val message = Message()
        message.direction = MessageDirection.Send
        message.status = MessageStatus.Sending
        message.serverTime = System.currentTimeMillis()
        message.conversation =
            Conversation(Conversation.ConversationType.type(conversationType), targetUid, Config.line)
        message.content = messageContent
        messageContent.extra = extra
        return message
    }

    private fun notifyMessageAdded(message: Message) {
        EventDispatcher.dispatchEvent(MessageEvent.addMessages(listOf(message)))
    }

    private fun notifyMessageUpdated(message: Message) {
        EventDispatcher.dispatchEvent(MessageEvent.updateMessages(listOf(message)))
    }


    /**
     * Posts the block to the main dispatcher through IMScope and returns at once, so the block
     * runs after the caller has moved on. SendMessageCallbackProxy relies on this to reach callers
     * on the UI thread.
     */
    private fun runOnUiThread(block: ()->Unit) {
        IMScope.launch(Dispatchers.Main) {
            block()
        }
    }

    fun clearAuthCache() {
        spResource.clearAuthCache()
    }

    /**
     * The key is rebuilt on Config.line, so only the entry on the current line is cleared. The
     * info is read back after the clear, so the updated event carries the new unread state.
     */
    fun clearUnreadStatus(conversation: IMConversation) {
        val con = Conversation(Conversation.ConversationType.type(conversation.type), conversation.target, Config.line)
        dbResource.clearUnreadStatus(con, true)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.updatedEvent(listOf(ImRepository.dbResource.getConversationInfo(con)))
        )
    }


    /**
     * Runs blocking on the caller's thread and catches only NetworkException, so any other
     * exception propagates. A server result is reported and cached. When the request throws or
     * yields null, failure is reported with uid "-1" and the cached auth from spResource is used
     * instead. The listener gets -8 only when both are null, and its message is null if the
     * request returned null without throwing.
     */
    internal fun doAuth(connectionListener: IMConnectionListener?) {
        var exception: Exception? = null
        var authResult = try {
            ImRepository.httpResource.doAuth()
        } catch (e: NetworkException) {
            exception = e
            null
        }
        if (authResult == null) {
            DataReportUtil.reportUserAuthentication(false, "-1")
            authResult = ImRepository.spResource.getAuthCache()
        } else {
            DataReportUtil.reportUserAuthentication(true, authResult.uid)
            ImRepository.spResource.saveAuth(authResult)
        }

        if (null == authResult) {
            connectionListener?.onConnectionStatusChanged(
                -8, exception?.message
            )
        } else {
            // The line is stored before connecting, because every Conversation built later from
            // Config.line would otherwise be keyed to the previous line.
            Config.line = authResult.line
            ImRepository.longlinkResource.connectIM(authResult.token, authResult.uid, SdkConfig.config.serverId())
        }
    }


    internal fun getConfig(configResultCallback: Callback<ConfigResult>) {
        ImRepository.httpResource.getConfig(configResultCallback)
    }

    /**
     * Tries the stored group first. When it is absent, a second call passes true with a listener,
     * and the coroutine stays suspended until that listener fires. It then resumes with the first
     * group in the list, or null when the list is null or empty.
     */
    suspend fun getGroupInfoAsync(groupId: String) = suspendCoroutine<GroupInfo?> {
        val groupInfo = ImRepository.dbResource.getGroupInfo(groupId, false, null)
        if (groupInfo != null) {
            it.resume(groupInfo)
        } else {
            ImRepository.dbResource.getGroupInfo(groupId, true,
                object : OnGroupInfoUpdateListener {
                    override fun onGroupInfoUpdate(list: MutableList<GroupInfo>?) {
                        it.resume(if (list.isNullOrEmpty()) null else list[0])
                    }
                })
        }
    }

    /**
     * Local lookup only, with no listener, so it returns null at once when the group is not
     * stored.
     */
    fun getGroupInfoSync(groupId: String) = ImRepository.dbResource.getGroupInfo(groupId, false, null)

    /**
     * Returns a page of about count messages starting from a local id (when fromId >= 0) or
     * otherwise from a server uid (fromUid). Single chats use local data when any exists. Other
     * conversation types check whether the stored page is an unbroken run of server uids and fetch
     * from the server whatever the run does not cover.
     */
    suspend fun getMessageList(
        conversation: Conversation?,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<Message>? {
        if (conversation?.type == Conversation.ConversationType.Single) {
            //先读数据库，没有数据再请求服务端
            var messages: List<Message>?
            if (fromId >= 0) {
                messages = ImRepository.dbResource.getMessageListById(conversation, fromId, before, count, withUser)
            }else {
                messages = ImRepository.dbResource.getMessageListByUid(conversation, fromUid, before, count, withUser)
            }

            // A null or empty local page sends the request to the server with fromUid as the
            // bound, even when the start was given by fromId.
            if (messages.isNullOrEmpty()) {
                return getRemoteMessages(conversation, fromUid, count)
            }else {
                return messages
            }
        }else {
            var messages: List<Message>?
            var fromMessage: Message? = null
            // The starting message is resolved first. Without one, the local page is empty and the
            // whole page comes from the server below.
            if (fromId >= 0) {
                fromMessage = ImRepository.dbResource.getMessageById(fromId)
            }else if (conversation != null){
                fromMessage = ImRepository.dbResource.getMessageByUid(fromUid, conversation.type.value, conversation.target)
            }
            if (fromMessage == null) {
                messages = emptyList()
            }else {
                messages = ImRepository.dbResource.getMessageListById(conversation, fromMessage.messageId, before, count, withUser)
            }
            var isSeample = false
            IMLogUtil.xlogD("是否连续:"+messages)
            val size = messages?.size ?: 0
            var curr:Message = Message()
            var index = -1
            var nextSeampleIndex = -1
            if (!messages.isNullOrEmpty()) {
                // When either start value is 0, the reference uid is one below the last message's
                // uid, so that message itself counts as contiguous. Otherwise it is the starting
                // message's uid, or fromUid when that lookup found nothing.
                curr.messageUid = if (fromUid == 0L || fromId == 0L) messages.get(messages.size -1).messageUid -1 else fromMessage?.messageUid  ?: fromUid
                index = messages.size -1
                var seaI = -1
                // Walks backwards from the end of the list. A message continues the run if it is
                // Sending or Send_Failure, or if its uid differs by exactly 1 from the previous
                // one. At the first break, index becomes the last message still in the run, or -1
                // if the first message checked broke it. nextSeampleIndex tracks the furthest run
                // member with a positive, acknowledged uid. Example: fromUid 100 and list uids
                // [90, 98, 99]. 99 and 98 pass and 90 breaks, leaving index 1, nextSeampleIndex 1
                // and curr uid 98.
                do {
                    val message = messages.get(index)
                    val status = message.status
                    isSeample = status == MessageStatus.Send_Failure
                            || status == MessageStatus.Sending
                            || (Math.abs(curr.messageUid - message.messageUid) == 1L)
                    if (!isSeample) {
                        index = seaI
                        break
                    }
                    curr = message
                    if (status != MessageStatus.Send_Failure
                        && status != MessageStatus.Sending
                        && message.messageUid > 0L) {
                        nextSeampleIndex = index
                    }
                    seaI = index
                    index--
                } while (index >= 0)
            } else {
                curr.messageUid = fromUid
            }
            // A break, or an empty list, means the local data is kept only up to the end of the
            // run and the rest comes from the server. Continuing the example with count 10: offset
            // is 3 - 1 = 2, from is 98 because index equals nextSeampleIndex, and 8 messages
            // before uid 98 are requested.
            if (!isSeample) {
                IMLogUtil.xlogD("不连续:"+curr.messageUid+"--"+index)
                var offset = 0
                if (size != 0 && index != -1) {
                    offset = size - index
                }
                var from = fromUid
                if (index == nextSeampleIndex) {
                    from = curr.messageUid
                }else {
                    try {
                        from = messages!!.get(nextSeampleIndex).messageUid
                    } catch (e:Exception) {
                    }
                }
                val remote = getRemoteMessages(conversation, from, count - offset)
                var result = mutableListOf<Message>()
                // Copies the run from the end of the list back to index, which puts it in reverse
                // list order (99 then 98 in the example), and then appends the remote page. With
                // index -1, only remote messages are returned.
                if (size > 0 && index >= 0 && index < size) {
                    for (i in size - 1 downTo index) {
                        val message = messages!!.get(i)
                        result.add(message)
                    }
                }
                if (remote != null) {
                    result.addAll(remote)
                }
                return result
            }
            
            // Everything is contiguous here. A full page is returned as is. A short one is topped
            // up from the server, starting at the last contiguous server-acknowledged uid.
            if (messages!!.size >= count) {
                return messages
            }else {
                IMLogUtil.xlogD("连续 数据不够:"+count+"--"+messages.size)
                // Example: count 5 and local uids [97, 98, 99], all contiguous. 99, 98 and 97 each
                // become nextSeampleIndex in turn, ending at 0. So 2 messages before uid 97 are
                // requested and appended after the local list, which keeps its original order.
                val from = if (nextSeampleIndex >= 0) messages.get(nextSeampleIndex).messageUid else fromUid
                val remote = getRemoteMessages(conversation, from, count - messages.size)
                var result = mutableListOf<Message>()
                if (messages != null) {
                    result.addAll(messages)
                }
                if (remote != null) {
                    result.addAll(remote)
                }
                return result
            }
        }

    }

    internal fun getRecentConversationList(types: List<Conversation.ConversationType>, lines:  List<Int>): List<ConversationInfo>? {
        return ImRepository.dbResource.getRecentConversationList(types, lines)
    }

    /**
     * Bridges the long-link callback into a coroutine. A failure resumes with null, the same value
     * a success with a null list produces.
     */
    suspend fun getRemoteMessages(
        conversation: Conversation?,
        beforeMessageId: Long,
        count: Int
    ) = suspendCoroutine<List<Message>?> {
        ImRepository.longlinkResource.getRemoteMessages(conversation,
            beforeMessageId,
            count,
            object : GetRemoteMessageCallback{
                override fun onFail(errorCode: Int) {
                    it.resume(null)
                }

                override fun onSuccess(messages: List<Message>?) {
                    IMLogUtil.xlogD("getRemoteMessages suspendCoroutine sucess")
                    it.resume(messages)
                }
            })
    }

    internal fun getServerTime() {
        ImRepository.httpResource.getServerTime()
    }

    /**
     * The lookup is keyed to the current Config.line, like the other conversation lookups here.
     */
    fun getUnreadCount(conversation: IMConversation): UnreadCount {
        val conv = Conversation(Conversation.ConversationType.type(conversation.type), conversation.target, Config.line)
        return ImRepository.dbResource.getUnreadCount(conv)
    }

    /**
     * Stored data is read first with false, and only a miss repeats the lookup with true. Both are
     * plain calls, so they run on the thread of the caller's coroutine.
     */
    suspend fun getUserInfoInGroup(userId: String, groupId: String): UserInfo? {
        var userinfo = ImRepository.dbResource.getUserInfo(userId, groupId, false)
        if (userinfo != null) {
            return userinfo
        } else {
            return ImRepository.dbResource.getUserInfo(userId, groupId, true)
        }
    }

    /**
     * Holds the object's monitor for the whole pass, so two calls never interleave. Only recent
     * conversations in Config.types and Config.lines are matched against gdprList. Each match has
     * its unread state cleared and an updated event sent. It is then removed, and a removed event
     * is sent with the info read after removal. Friends are then deleted once per uid, repeating
     * for duplicates, and messages from all listed users are deleted in one call.
     */
    fun handleGdpr(gdprList: List<String>) {
        synchronized(this) {
            IMLogUtil.xlogD("handleGdpr:"+gdprList.size)
            var list = ImRepository.getRecentConversationList(Config.types, Config.lines)
            IMLogUtil.xlogD("handleGdpr conv:"+(list?.size ?: 0))
            if (list != null) {
                val removeList = ArrayList<ConversationInfo>()
                for (conversationInfo in list) {
                    if (gdprList.contains(conversationInfo.conversation.target)) {
                        removeList.add(conversationInfo)
                    }
                }
                for (removeInfo in removeList) {
                    IMLogUtil.xlogD("gdpr user userId=" + removeInfo.conversation.target)
                    val con = removeInfo.conversation
                    dbResource.clearUnreadStatus(con, true)
                    EventDispatcher.dispatchEvent(
                        ConversationChangedEvent.updatedEvent(listOf(dbResource.getConversationInfo(con)))
                    )
                    dbResource.removeConversation(con, true)
                    EventDispatcher.dispatchEvent(
                        ConversationChangedEvent.removedEvent(listOf(dbResource.getConversationInfo(con)))
                    )
                }
            }
            for(uid in gdprList) {
                ImRepository.dbResource.gdprDeleteFriends(uid)
            }
            ImRepository.dbResource.deleteMessageWithUserIds(gdprList)
        }
    }

    /**
     * Unlike the other methods, the line comes from the argument, and that one value serves both
     * as the Conversation key and as the stored line.
     */
    fun insertConversation(conversation: IMConversation, line: Int, timestamp: Long) {
        val con = Conversation(Conversation.ConversationType.type(conversation.type), conversation.target, line)
        ImRepository.dbResource.insertConversation(con, line, timestamp)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.addedEvent(listOf(ImRepository.dbResource.getConversationInfo(con)))
        )
    }

    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) {
        val con = Conversation(Conversation.ConversationType.type(conversation.type), conversation.target, Config.line)
        ImRepository.dbResource.removeConversation(con, clearMsg)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.removedEvent(listOf(ImRepository.dbResource.getConversationInfo(con)))
        )
    }

    /**
     * The draft is written first, then the info is read back and the draft set on it again before
     * dispatch, so the event carries the draft whatever the read returned. A null info is
     * dispatched as a null entry.
     */
    @Throws(RemoteException::class)
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        ImRepository.dbResource.saveDraft(target, conversationType, draft)
        val con = Conversation(Conversation.ConversationType.type(conversationType), target, Config.line)
        val conInfo = ImRepository.dbResource.getConversationInfo(con)
        conInfo?.draft = draft
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.updatedEvent(listOf(conInfo))
        )
    }


    /**
     * The message is stored and shown as Sending before the upload, so it is visible while
     * uploading. If insertMessage returns null, nothing is sent or marked. Upload failure, an
     * empty url or an exception from the upload call marks it failed and tells the caller with -1000.
     */
    suspend fun sendAudioMessage(
        conversationType: Int,
        target: String,
        localUrl: String,
        duration: Int,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val audioMessageContent = SoundMessageContent(localUrl)
        audioMessageContent.duration = duration

        val message = createMessage(
            conversationType, target, extra, audioMessageContent
        )
        // The result of insertMessage gates every later step. The add event fires before the
        // upload starts.
        var msg = ImRepository.dbResource.insertMessage(message, true)
        msg?.let {
            notifyMessageAdded(msg)
        }

        try {
            // The message goes over the long link only after a non-empty remote url has been
            // stored on the content, so the sent message refers to the uploaded file.
            IxriZaMsgVoice.upload(localUrl
            ) { success, _, url ->
                if (success && !url.isNullOrEmpty()) {
                    audioMessageContent.remoteUrl = url
                    msg?.let {
                        ImRepository.longlinkResource.sendAudioMessage(
                            msg,
                            SendMessageCallbackProxy(msg, sendMessageCallback)
                        )
                    }
                } else {
                    msg?.let {
                        ImRepository.dbResource.updateMessageStatusSendFail(
                            msg, true
                        )
                        SendMessageCallbackProxy(msg, sendMessageCallback).onFail(-1000)
                    }
                }
            }
        } catch (exception: Throwable) {
            msg?.let {
                ImRepository.dbResource.updateMessageStatusSendFail(it, true)
                SendMessageCallbackProxy(it, sendMessageCallback).onFail(-1000)
            }
        }
    }

    /**
     * Text, custom and sticker sends skip the local insert done for audio, so the proxy's
     * onPrepare is what dispatches their add event.
     */
    fun sendCustomMessage(
        conversationType: Int,
        target: String,
        content: String,
        pushContent: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val customMessageContent = CustomMessageContent(content)
        customMessageContent.pushContent = pushContent
        val message = createMessage(
            conversationType, target, extra, customMessageContent
        )
        ImRepository.longlinkResource.sendMessage(
            message, SendMessageCallbackProxy(message, sendMessageCallback)
        )
    }

    /**
     * remoteUrl is used as given, with no upload here, unlike sendAudioMessage.
     */
    fun sendStickerMessage(
        conversationType: Int,
        target: String,
        localPath: String,
        remoteUrl: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val messageCotnent = StickerMessageContent()
        messageCotnent.localPath = localPath
        messageCotnent.remoteUrl = remoteUrl
        val message = createMessage(
            conversationType, target, extra, messageCotnent
        )
        ImRepository.longlinkResource.sendMessage(
            message, SendMessageCallbackProxy(message, sendMessageCallback)
        )
    }

    /**
     * Nothing here suspends. The send is handed to the long link, and the result arrives through
     * the proxy.
     */
    suspend fun sendTextMessage(
        conversationType: Int,
        target: String,
        content: String,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val textMessageContent = TextMessageContent(content)
        val message = createMessage(
            conversationType, target, extra, textMessageContent
        )
        ImRepository.longlinkResource.sendMessage(
            message, SendMessageCallbackProxy(message, sendMessageCallback)
        )
    }

    /**
     * On failure only a log line is written, so local group conversations stay as they are. On
     * success, the server's group targets, in order, are handed to doSync.
     */
    fun syncConversationList() {
        ImRepository.longlinkResource.syncConversationList( object : GroupListCallback{
            override fun onFail(errorCode: Int) {
            IMLogUtil.xlogD("OneMTIM_groups: faile $errorCode");
            }

            override fun onSuccess(params: MutableList<GroupInfo>?) {
                val resultGroups = mutableListOf<String>()
                if (params != null) {
                    for (groupInfo in params) {
                        resultGroups.add(groupInfo.target)
                    }
                }
                IMLogUtil.xlogD("OneMTIM_groups:result=$resultGroups");
                ImRepository.doSync(resultGroups)
            }
        })
    }

    /**
     * Runs on IMScope. For a group the group target is sent; otherwise the current user's id from
     * ConnectionService is sent, or null when that service lookup returns null. The callback
     * always runs on the main thread.
     */
    fun translate(
        conversation:IMConversation?,
        bizType: String?,
        messageUids:List<String>?,
        callback: IMTranslationCallback
    ) {
        IMScope.launch{
            var targetUid = if (conversation?.isGroup == true) conversation.target else ServiceManager.getService(ConnectionService::class.java)?.userId
            val list = ImRepository.httpResource.translate(targetUid, bizType, messageUids)
            withContext(Dispatchers.Main) {
                callback.onTranslated(list)
            }
        }
    }

    /**
     * The flag is written first and the message reread, so the event carries the stored state. No
     * event is sent when the message is not found.
     */
    fun updateAudioPlayStatus(messageId: Long) {
        dbResource.updateAudioPlayStatus(messageId);
        var message = dbResource.getMessageById(messageId)
        message?.let {
            notifyMessageUpdated(message)
        }
    }


    fun updateMessage(imMessage: IMMessage): Boolean {
        return ImRepository.dbResource.updateMessage(imMessage)
    }


    /**
     * Adapts the long-link callback. The caller's onFail and onSuccess are posted to the main
     * thread, while the message event is dispatched at once on the callback's own thread, so
     * listeners can see the update before the caller's callback runs.
     */
    internal class SendMessageCallbackProxy(
        val message: Message,
        val sendMessageCallback: IMSendMessageCallback
    ) : SendMessageCallback {
        override fun onFail(errorCode: Int) {
            runOnUiThread {
                sendMessageCallback.onFail(errorCode)
            }
            notifyMessageUpdated(message)
        }

        override fun onPrepare(messageId: Long, savedTime: Long) {
            notifyMessageAdded(message)
        }

        override fun onSuccess(messageUid: Long, timestamp: Long) {
            runOnUiThread {
                sendMessageCallback.onSuccess()
            }
            notifyMessageUpdated(message)
        }
    }


    /**
     * Reconciles local group conversations with the server's list. A stored group whose target the
     * server did not return is removed after its unread state is cleared. A returned target with
     * no stored conversation is inserted on Config.line, pinned to the top and announced.
     * Non-group conversations and ones with an empty target are left alone. Both events are
     * dispatched even when their lists are empty.
     */
    private fun doSync(groupIds: List<String>) {
        IMLogUtil.xlogD("handleGroupList:$groupIds")
        val newFwCons = getRecentConversationList(Config.types, Config.lines)
        //需要删除的
        val removeList = ArrayList<ConversationInfo>()
        val addGroups = mutableListOf<String>()
        addGroups.addAll(groupIds)
        if (newFwCons != null) {
            for (conversationInfo in newFwCons) {
                val targetId = conversationInfo.conversation?.target
                if (conversationInfo.conversation?.isGroup == true && !TextUtils.isEmpty(targetId)) {
                    // remove drops a single occurrence, so a target listed twice in groupIds stays
                    // in addGroups once and reaches the insert loop.
                    if (groupIds.contains(targetId!!)) {
                        addGroups.remove(targetId)
                    } else {
                        removeList.add(conversationInfo)
                    }
                }
            }
        }

        val addCons = ArrayList<ConversationInfo?>(addGroups.size)
        for (target in addGroups) {
            val line = Config.line
            // The timestamp is read for each target, so every new group gets its own insertion
            // time.
            val timestamp = System.currentTimeMillis()
            val conv = Conversation(Conversation.ConversationType.Group, target, line)
            ImRepository.dbResource.insertConversation(conv, line, timestamp)
            ImRepository.dbResource.setConversationTop(conv, true)
            addCons.add(ImRepository.dbResource.getConversationInfo(conv))
        }
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.addedEvent(addCons)
        )

        for (removeInfo in removeList) {
            ImRepository.dbResource.clearUnreadStatus(removeInfo.conversation, true)
            val conv = removeInfo.conversation
            IMLogUtil.xlogD("OneMTIM removeConversation " + conv?.target)
            ImRepository.dbResource.removeConversation(removeInfo.conversation, true)
        }
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.removedEvent(removeList)
        )
    }
}
