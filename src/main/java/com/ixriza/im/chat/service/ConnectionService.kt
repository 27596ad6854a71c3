/*
 * Wraps a remote chat client that lives in a bound Android service and turns its callbacks into
 * app events. checkRemoteService starts the binding whenever no client is held. onServiceConnected
 * stores the binder proxy under clientLock and wakes a connect call that may be waiting on
 * notNullCondition. It then sets the server, logging and foreground state, and registers listeners
 * that forward incoming messages, status changes and info updates to EventDispatcher. Most other
 * methods check the binding, forward one call to mClient, and turn RemoteException into a false,
 * null or empty result. init registers a process lifecycle observer that switches the client's
 * foreground flag and trims stored history when the app goes to the background.
 */
package com.ixriza.im.chat.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixriza.im.chat.Config
import com.ixriza.im.chat.event.ConnectionStatusEvent
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.event.MessageEvent
import com.ixriza.im.chat.event.UserInfoUpdateEvent
import com.ixriza.im.client.ClientService
import com.ixriza.im.client.IOMTIMOnReceiveInfoUpdateListener
import com.ixriza.im.client.IOMTIMSetUserSwitchListener
import com.ixriza.im.client.IOnChannelInfoUpdateListener
import com.ixriza.im.client.IOnConnectionStatusChangeListener
import com.ixriza.im.client.IOnFriendUpdateListener
import com.ixriza.im.client.IOnGroupInfoUpdateListener
import com.ixriza.im.client.IOnGroupMembersUpdateListener
import com.ixriza.im.client.IOnReceiveMessageListener
import com.ixriza.im.client.IOnSettingUpdateListener
import com.ixriza.im.client.IOnUserInfoUpdateListener
import com.ixriza.im.client.IGroupListCallback
import com.ixriza.im.client.IGetRemoteMessageCallback
import com.ixriza.im.client.ISendMessageCallback
import com.ixriza.im.client.IRemoteClient
import com.ixriza.im.client.message.MediaMessageContent
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.core.MessageStatus
import com.ixriza.im.client.model.ChannelInfo
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.Conversation.ConversationType
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.GroupMember
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.GroupListCallback
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.client.remote.SendMessageCallback
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.util.CommonUtil
import com.ixriza.sdk.core.util.GsonUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import android.text.TextUtils

/**
 * One instance holds the session credentials and the client proxy shared by every call below; init
 * is expected to run before connect so that a binding is already under way.
 */
class ConnectionService {
    private val TAG = "ConnectionService"

    /**
     * Set by connect and cleared to null by disconnect; insertMessage and sendMessage copy it into
     * Message.sender.
     */
    internal var userId: String? = ""
        private set
    private var token: String? = ""
    /**
     * Written from onServiceConnected and onServiceDisconnected and read from the worker thread in
     * connect, so reads outside clientLock still see the latest proxy.
     */
    @Volatile
    private var mClient: IRemoteClient? = null
    /**
     * A fair lock whose condition hands the new client from onServiceConnected to a connect call
     * blocked waiting for it; signal and await both require holding this lock.
     */
    private val clientLock = ReentrantLock(true)
    private val notNullCondition = clientLock.newCondition()
    private var isBackground: Boolean = false
    /**
     * Set to the wall-clock time when connect starts and reset to 0 when the client reports
     * connection status 1.
     */
    var connectStartTime: Long = 0L
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            try {
                // The client is assigned and signalled under the lock so a connect call waiting in
                // await sees mClient set once it wakes.
                clientLock.withLock {
                    mClient = IRemoteClient.Stub.asInterface(iBinder)
                    notNullCondition.signal()
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // This setup runs after the lock is released, so a connect call woken above may
                // already be running while these listeners are still being registered.
                mClient?.apply {
                    setServerAddress(Config.getLonglinkServer(), Config.getLonglinkPort())
                    startLog()
                    // The client starts out flagged as foreground; the lifecycle observer in init
                    // later switches this between 0 and 1.
                    setForeground(1)
                    setOnReceiveMessageListener(object : IOnReceiveMessageListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onReceive(messages: List<Message>, hasMore: Boolean) {
                            // The raw batch is published first, then every conversation touched by
                            // the batch is published once as updated.
                            EventDispatcher.dispatchEvent(MessageEvent.addMessages(messages))

                            // Grouping by conversation keeps only distinct conversations, so three
                            // messages spread over two chats lead to two getConversation calls and
                            // one event with two entries; an entry is null if that lookup fails.
                            messages.groupBy {
                                it.conversation
                            }.keys.map { conversation ->
                                getConversation(conversation)
                            }.let {
                                ConversationChangedEvent.updatedEvent(it)
                            }.let {
                                EventDispatcher.dispatchEvent(it)
                            }
                        }

                        @Throws(RemoteException::class)
                        override fun onRecall(messageid: Long) {
                        }
                    })
                    setOnConnectionStatusChangeListener(object : IOnConnectionStatusChangeListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onConnectionStatusChange(connectionStatus: Int) {
                            EventDispatcher.dispatchEvent(ConnectionStatusEvent(connectionStatus))
                            // Status values are forwarded unchanged; only status 1 also clears
                            // connectStartTime.
                            if (1 == connectionStatus) {
                                connectStartTime = 0L
                            }
                        }
                    })
                    setOnUserInfoUpdateListener(object : IOnUserInfoUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onUserInfoUpdated(userInfos: List<UserInfo>) {
                            EventDispatcher.dispatchEvent(UserInfoUpdateEvent.updateUserInfo(userInfos))
                        }
                    })
                    setOnGroupInfoUpdateListener(object : IOnGroupInfoUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onGroupInfoUpdated(groupInfos: List<GroupInfo>) {
                            if (IMLogUtil.DEBUG) "setOnGroupInfoUpdateListener:" + groupInfos
                        }
                    })
                    setOnGroupMembersUpdateListener(object : IOnGroupMembersUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onGroupMembersUpdated(groupId: String, groups: List<GroupMember>) {
                            "onGroupMembersUpdated:groupid=" + groupId
                        }
                    })
                    setOnFriendUpdateListener(object : IOnFriendUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onFriendListUpdated(friendList: List<String>) {
                        }

                        @Throws(RemoteException::class)
                        override fun onFriendRequestUpdated() {
                        }
                    })
                    setOnSettingUpdateListener(object : IOnSettingUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onSettingUpdated() {
                        }
                    })
                    setOnChannelInfoUpdateListener(object : IOnChannelInfoUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onChannelInfoUpdated(channelInfos: List<ChannelInfo>) {
                        }
                    })
                    setOMTIMSetUserSwitchListener(object : IOMTIMSetUserSwitchListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onReceiveSetUserSwitch(isBan: Long) {
                            // The isBan argument is not inspected; each call publishes a status
                            // event with the fixed code -4.
                            EventDispatcher.dispatchEvent(ConnectionStatusEvent(-4))
                        }
                    })
                    setOMTIMSetInfoUpdateListener(object : IOMTIMOnReceiveInfoUpdateListener.Stub() {
                        @Throws(RemoteException::class)
                        override fun onReceiveInfoUpdate(type: Int, targetId: String) {
                            // Type 0 asks the client to refresh one user's info and discards the
                            // returned value; type 1 refreshes one group and publishes its
                            // conversation as updated. Empty target ids and any other type are
                            // ignored.
                            if (0 == type) {
                                if (!TextUtils.isEmpty(targetId)) {
                                    this@apply.getUserInfo(targetId, "", true)
                                }
                            } else if (1 == type) {
                                if (!TextUtils.isEmpty(targetId)) {
                                    this@apply.getGroupInfo(targetId, true,null)
                                    // The conversation type is built from the same type value the
                                    // callback received, on the configured line.
                                    val conversation = Conversation(ConversationType.type(type), targetId, Config.getLine())
                                    EventDispatcher.dispatchEvent(ConversationChangedEvent.updatedEvent(listOf(getConversation(conversation))))
                                }
                            }
                        }

                        @Throws(RemoteException::class)
                        override fun onReceiveQuitGroup(groupid: String) {
                            IMLogUtil.xlogD("onReceiveQuitGroup")
                            // Quitting a group publishes its conversation as removed, and joining
                            // one (below) publishes it as added. Both look up the conversation on
                            // the configured line.
                            val conversation = Conversation(ConversationType.Group, groupid, Config.getLine())
                            IMLogUtil.xlogD("onReceiveQuitGroup-conversation")
                            EventDispatcher.dispatchEvent(ConversationChangedEvent.removedEvent(listOf(getConversation(conversation))))
                        }

                        @Throws(RemoteException::class)
                        override fun onReceiveJoinGroup(groupid: String) {
                            IMLogUtil.xlogD("onReceiveJoinGroup")
                            val conversation = Conversation(ConversationType.Group, groupid,Config.getLine());
                            IMLogUtil.xlogD("onReceiveJoinGroup-conversation")
                            EventDispatcher.dispatchEvent(ConversationChangedEvent.addedEvent(listOf(getConversation(conversation))))
                        }

                        @Throws(RemoteException::class)
                        override fun onReceivePullGroupMember(groupid: String) {
                        }

                        @Throws(RemoteException::class)
                        override fun onShareMessageSendFailure(errorcode: Int, socialtype: String, msgid: Int) {
                        }

                        @Throws(RemoteException::class)
                        override fun onBannedStatus(state: String) {
                            // The state string is parsed as an integer: "0" gives code 20 and any
                            // other number gives -20. A non-numeric state throws
                            // NumberFormatException out of this callback.
                            var code = if (state.toInt() == 0) 20 else -20
                            EventDispatcher.dispatchEvent(ConnectionStatusEvent(code))
                        }
                    })
                }
            }
            catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        // Dropping the proxy makes the next checkRemoteService call request a binding again and
        // makes calls in the meantime fall back through the null checks.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mClient = null
        }
    }

    /**
     * The returned Boolean is only whether the request was issued: false if binding could not
     * start, the client is absent, or the remote call throws. The group list itself arrives later
     * through callback, with onFailure passed on as onFail.
     */
    internal fun requestGroupList(callback: GroupListCallback): Boolean {
        if(!checkRemoteService()) {
            return false
        }
        try {
            return mClient?.run {
                getRequestGroupList(object : IGroupListCallback.Stub() {
                    @Throws(RemoteException::class)
                    override fun onSuccess(groupsRequestGroupsList: List<GroupInfo>) {
                        callback.onSuccess(groupsRequestGroupsList)
                    }
                    @Throws(RemoteException::class)
                    override fun onFailure(errorCode: Int) {
                        callback.onFail(errorCode)
                    }
                })
            } ?: false
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Registers the foreground/background observer once for the whole process, then starts the
     * binding so that a later connect has a client to wait for.
     */
    internal fun init() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                isBackground = true
                // isBackground is updated even when no client is bound yet; only the remote calls
                // are skipped.
                if (mClient == null) {
                    return
                }
                try {
                    mClient?.setForeground(0)

                    // History trimming runs on every move to the background, and any Throwable
                    // from it or from setForeground is only printed.
                    autoClearHistoryMessages()
                }
                catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                isBackground = false
                if (mClient == null) {
                    return
                }
                try {
                    mClient?.setForeground(1)
                }
                catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        })
        checkRemoteService()
    }

    @Throws(RemoteException::class)
    private fun autoClearHistoryMessages() {
        ServiceManager.getService(ConfigService::class.java)?.let { configService ->
            mClient?.getConversationList(Config.types.map { it.value }.toIntArray(), Config.lines.toIntArray())?.let { protoConversationInfos ->
                for (protoConversationInfo in protoConversationInfos) {
                    if (protoConversationInfo.conversation.type == ConversationType.Single) {
                        mClient?.clearDbMessage(protoConversationInfo.conversation.target, configService.getMessageRetainTime())
                    }
                    else {
                        mClient?.clearDbGroupMessage(protoConversationInfo.conversation.target, configService.groupMessageRetainCount)
                    }
                }
            }
        }
    }

    /**
     * Returns true at once when a client is held; otherwise it returns bindService's result. That
     * result only says binding has started, so mClient can still be null right after a true, and
     * callers then reach the ?: fallbacks.
     */
    private fun checkRemoteService(): Boolean {
        return if (mClient == null) {
            CommonUtil.application.bindService(Intent(CommonUtil.application, ClientService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
        else true
    }

    /**
     * Must run off the main thread, because it can block for up to 3000 ms waiting for the service
     * connection to deliver the client.
     */
    @WorkerThread
    internal fun connect(userId: String, token: String, serverId: String?): Boolean {
        this.userId = userId
        this.token = token
        // Recorded before any wait, so the time covers waiting for the binding as well as the
        // remote connect.
        connectStartTime = System.currentTimeMillis()
        try {
           "开始连接:" + Thread.currentThread().name
            // This method does not start a binding itself; when no client is held it relies on one
            // already requested by init or another call.
            if (mClient == null) {
                return clientLock.withLock {
                    var result = false
                    try {
                        // A signal sent before this await begins is not remembered, so the wait
                        // can last the full 3000 ms. The result then depends only on whether
                        // mClient is set after the wait or timeout.
                        notNullCondition.await(3000, TimeUnit.MILLISECONDS)
                        "mClient初始化完成，唤醒" + mClient
                        // Passes the stored userId and token rather than the parameters; these are
                        // the same values just assigned above.
                        result = mClient?.connect(this.userId, this.token, serverId)?: false
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                    result
                }
            }
            else {
                // With a client already bound the call is made directly without taking the lock; a
                // RemoteException here is caught below and gives false.
                return mClient?.connect(this.userId, this.token, serverId) ?: false

            }
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Disconnects the client, wipes the named preferences file, and then clears the stored
     * credentials even if the remote call threw.
     */
    internal fun disconnect(cleanSession: Boolean) {
        try {
            mClient?.disconnect(cleanSession)
            CommonUtil.application.getSharedPreferences("wildfirechat.config", Context.MODE_PRIVATE).edit().clear().apply()
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
        userId = null
        token = null
    }

    /**
     * Any exception from the remote lookup is swallowed and gives null, the same as when the
     * service is not bound.
     */
    fun getMessageById(messageId: Long): Message? {
        if(!checkRemoteService()) {
            return null
        }
        var result: Message? = null

        try {
            result = mClient?.getMessage(messageId)
        } catch (ignored: Exception) {
        }
        return result
    }

    fun getMessageByUid(messageUid: Long, conversationType: Int, target: String): Message? {
        if(!checkRemoteService()) {
            return null
        }
        var result: Message? = null
        try {
            result = mClient?.getMessageByUidAndConversation(messageUid, conversationType, target)
        } catch (ignored: Exception) {
        }
        return result
    }

    /**
     * The sender is stamped before the binding check, so the caller's message is changed even when
     * this returns null.
     */
    fun insertMessage(message: Message, notify: Boolean): Message? {
        message.sender = userId
        if(!checkRemoteService()) {
            return null
        }
        try {
            return mClient?.insertMessage(message, notify)
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The IMMessage is serialized to JSON with GsonUtil and sent as a string. A RemoteException is
     * not caught here and reaches the caller.
     */
    fun updateMessage(imMessage: IMMessage): Boolean {
        if(!checkRemoteService()) {
            return false
        }
        return mClient?.updateMessageFromJson(GsonUtil.toJsonStr(imMessage)) ?: false
    }

    fun updateMessageStatusSendFail(msg: Message, notify: Boolean) {
        if(!checkRemoteService()) {
            // Local status is changed only when notify is true, on every path.
            if (notify) {
                msg.status = MessageStatus.Send_Failure
            }
            return
        }
        try {
            // The remote update is attempted first. If it throws, the same local change is still
            // applied in the catch.
            mClient?.updateMessageStatusSendFailuer(msg.messageId, notify)
            if (notify) {
                msg.status = MessageStatus.Send_Failure
            }
        }
        catch (e: RemoteException) {
            e.printStackTrace()
            if (notify) {
                msg.status = MessageStatus.Send_Failure
            }
        }
    }

    /**
     * Unlike the other lookups, this does not trigger a binding and does not catch
     * RemoteException. It returns null while no client is held.
     */
    fun getRecentConversationList(types: List<ConversationType>, lines: List<Int>): List<ConversationInfo?>? {
        return mClient?.getConversationList(types.map { it -> it.value }.toIntArray(), lines.toIntArray())
    }

    fun deleteMessageWithUserIds(userIds: List<String>?): Boolean {
        if(!checkRemoteService()) {
            return false
        }
        return try {
            mClient?.deleteMessageWithUserIds(userIds) ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    fun gdprDeleteFriend(userId: String?): Boolean {
        if(!checkRemoteService()) {
            return false
        }
        return try {
            mClient?.gdprDeleteFriend(userId) ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Also used by the listeners in serviceConnection to build conversation events, so a failed
     * lookup there puts a null entry into the event list.
     */
    fun getConversation(conversation: Conversation): ConversationInfo? {
        if(!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.getConversation(conversation.type.value, conversation.target, conversation.line)
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Pages messages by message uid; getMessagesById below takes the same arguments but pages by
     * local message id.
     */
    fun getMessagesByUid(conversation: Conversation?, fromIndex: Long, before: Boolean, count: Int, withUser: String?): List<Message?>? {
        if(!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.getMessagesByUid(conversation, fromIndex, before, count, withUser)
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    fun getMessagesById(conversation: Conversation?, fromIndex: Long, before: Boolean, count: Int, withUser: String?): List<Message?>? {
        if(!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.getMessages(conversation, fromIndex, before, count, withUser)
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    fun getRemoteMessages(conversation: Conversation?, beforeMessageId: Long, count: Int, callback: GetRemoteMessageCallback?) {
        // A failed binding is reported to the callback as -1001. A RemoteException afterwards is
        // only printed and the callback is not told.
        if(!checkRemoteService()) {
            callback?.onFail(-1001)
            return
        }
        try {
            mClient?.getRemoteMessages(conversation, beforeMessageId, count, object : IGetRemoteMessageCallback.Stub() {
                @Throws(RemoteException::class)
                override fun onSuccess(messages: List<Message>) {
                    callback?.onSuccess(messages)
                }

                @Throws(RemoteException::class)
                override fun onFailure(errorCode: Int) {
                    callback?.onFail(errorCode)
                }
            })
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception gives null; with refresh true the client is asked to reload the user.
     */
    fun getUserInfo(userId: String, groupId: String, refresh: Boolean): UserInfo? {
        if(!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.getUserInfo(userId, groupId, refresh)
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * The return value is whatever the client has now. Later updates reach callback through the
     * stub, which is registered even when callback is null.
     */
    fun getGroupInfo(groupId: String, refresh: Boolean,callback: OnGroupInfoUpdateListener?): GroupInfo? {
        if(!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.getGroupInfo(groupId, refresh,object : IOnGroupInfoUpdateListener.Stub() {
                @Throws(RemoteException::class)
                override fun onGroupInfoUpdated(groupInfos: List<GroupInfo?>?) {
                    callback?.onGroupInfoUpdate(groupInfos)
                }
            })

        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Drafts are saved on the configured line rather than a line taken from a conversation.
     * RemoteException propagates as declared.
     */
    @Throws(RemoteException::class)
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        if(!checkRemoteService()) {
            return
        }
        mClient?.setConversationDraft(conversationType, target, Config.getLine(), draft)
    }

    fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        if(!checkRemoteService()) {
            return
        }
        try {
            mClient?.removeConversation(conversation.type.ordinal, conversation.target, conversation.line, clearMsg)
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * 清除某一个会话的未读状态和未读数
     *
     * @param conversation 会话实体类
     */
    fun clearUnreadStatus(conversation: Conversation, force: Boolean) {
        // The force parameter is not used by this method; the unread state is cleared for the
        // conversation's type value, target and line.
        if(!checkRemoteService()) {
            return
        }
        try {
            mClient?.clearUnreadStatus(conversation.type.value, conversation.target, conversation.line)
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun setConversationTop(conversation: Conversation, top: Boolean) {
        if(!checkRemoteService()) {
            return
        }
        // The remote call takes the type's ordinal here, while getConversation and
        // clearUnreadStatus pass type.value.
        try {
            mClient?.setConversationTop(conversation.type.ordinal, conversation.target, conversation.line, top)
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
        getConversation(conversation)?.let { it ->
            it.isTop = top
        }
    }

    /**
     * Never returns null: an empty UnreadCount is returned when binding fails, the remote call
     * throws, or the client returns null.
     */
    fun getUnreadCount(conversation: Conversation): UnreadCount {
        if(!checkRemoteService()) {
            return UnreadCount()
        }
        var unReadCount: UnreadCount? = null
        try {
            unReadCount = mClient?.getUnreadCount(conversation.type.value, conversation.target, conversation.line)
        } catch (e: Exception) {
            unReadCount = null
        }
        if (unReadCount == null) unReadCount = UnreadCount()
        return unReadCount
    }

    fun insertConversationToConversationList(conversationType: Int, target: String?, line: Int, timestamp: Long) {
        if(!checkRemoteService()) {
            return
        }
        try {
            // Forwards the caller's type, target, line and timestamp unchanged to the client's
            // insert call.
            mClient?.insertSystemGroupToConverationList(conversationType, target, line, timestamp)
        }
        catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the media message with this id as played; failures, including RemoteException, are
     * silently ignored.
     */
    fun updateAudioPlayStatus(messageId: Long) {
        if(!checkRemoteService()) {
            return
        }
        try {
            mClient?.setMediaMessagePlayed(messageId)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 发送语音消息
     *
     * @param message  消息实体类
     * @param callback 回调实体类
     */
    fun sendAudioMessage(message: Message, callback: SendMessageCallback?) {
        // The message is marked Send_Failure and the callback is told with -1001, as on the text path.
        if(!checkRemoteService()) {
            message.status = MessageStatus.Send_Failure
            callback?.onFail(-1001)
            return
        }
        val messageList = ArrayList<Message>(2)
        messageList.add(message)

        try {
            //发送语音
            mClient?.sendAudio(message, object : ISendMessageCallback.Stub() {

                // On success the server's uid and time overwrite the local values and the message
                // is marked Sent before the caller's callback runs.
                override fun onSuccess(messageUid: Long, timestamp: Long) {
                    message.messageUid = messageUid
                    message.serverTime = timestamp
                    message.status = MessageStatus.Sent
                    callback?.onSuccess(messageUid, timestamp)
                }

                // onPrepared assigns the local message id and saved time. Until it runs, messageId
                // can still be 0, which onMediaUploaded checks below.
                override fun onPrepared(messageId: Long, savedTime: Long) {
                    message.messageId = messageId
                    message.serverTime = savedTime
                    callback?.onPrepare(messageId, savedTime)
                }

                override fun onProgress(progress: Long, total: Long) {
                    callback?.onProgress(progress, total)
                }

                override fun onMediaUploaded(remoteUrl: String?) {
                    (message.content as MediaMessageContent).remoteUrl = remoteUrl
                    // The URL is always stored, but the caller is told only once the message has
                    // an id. An upload reported before onPrepared sets messageId is therefore
                    // recorded without a callback.
                    if (message.messageId == 0L) {
                        return
                    }
                    callback?.onMediaUpload(remoteUrl)
                }

                override fun onFailure(errorCode: Int) {
                    message.status = MessageStatus.Send_Failure
                    callback?.onFail(errorCode)
                }
            },0)
        }
        catch (e: Exception) {
            message.status = MessageStatus.Send_Failure
            callback?.onFail(-1000)
        }
    }

    /**
     * 发送消息
     * @param msg      消息实体类
     * @param callback 回调实体类
     */
    fun sendMessage(msg: Message, callback: SendMessageCallback?) {
        // The sender is stamped before the binding check, so it is set even when the send fails
        // immediately with -1001.
        msg.sender = userId
        if(!checkRemoteService()) {
            msg.status = MessageStatus.Send_Failure
            callback?.onFail(-1001)
            return
        }
        try {
            val messageList = ArrayList<Message>(2)
            messageList.add(msg)
            // The stub mirrors the audio path: onPrepared sets messageId and saved time, onSuccess
            // sets uid, server time and Sent, and onFailure marks Send_Failure before forwarding
            // the code.
            mClient?.send(msg, object : ISendMessageCallback.Stub() {
                @Throws(RemoteException::class)
                override fun onSuccess(messageUid: Long, timestamp: Long) {
                    msg.messageUid = messageUid
                    msg.serverTime = timestamp
                    msg.status = MessageStatus.Sent
                    callback?.onSuccess(messageUid, timestamp)
                }

                @Throws(RemoteException::class)
                override fun onPrepared(messageId: Long, savedTime: Long) {
                    msg.messageId = messageId
                    msg.serverTime = savedTime
                    callback?.onPrepare(messageId, savedTime)
                }

                @Throws(RemoteException::class)
                override fun onProgress(progress: Long, total: Long) {
                    callback?.onProgress(progress, total)
                }

                @Throws(RemoteException::class)
                override fun onMediaUploaded(remoteUrl: String) {
                    (msg.content as MediaMessageContent).remoteUrl = remoteUrl
                    // As in the audio path, the upload URL is stored on the content first and
                    // forwarded only after onPrepared has given the message a non-zero id.
                    if (msg.messageId == 0L) {
                        return
                    }
                    callback?.onMediaUpload(remoteUrl)
                }

                @Throws(RemoteException::class)
                override fun onFailure(errorCode: Int) {
                    msg.status = MessageStatus.Send_Failure
                    callback?.onFail(errorCode)
                }
            }, 0)
        } catch (e: RemoteException) {
            // Only RemoteException is caught here. A failure to issue the send marks the message
            // failed and reports -1000, while other exceptions reach the caller.
            e.printStackTrace()
            msg.status = MessageStatus.Send_Failure
            callback?.onFail(-1000)
        }
    }
}
