/*
 * Acts as a single facade that a host app calls for chat: it sets up the HTTP environment and
 * connection, signs in, and forwards conversation, message, user, group, language-channel and
 * audio requests to services looked up on demand. Most calls start a coroutine on IMScope and
 * return at once, so results arrive only through the listeners given to init, a per-call callback,
 * or ConversationChangedEvent dispatches. init must run before login, because login hands the
 * stored connection listener to the auth service. init also registers the object on the default
 * EventBus, so later game language changes switch the chat language.
 */
package com.ixriza.im.chat

import android.os.RemoteException
import android.text.TextUtils
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.service.BasicService
import com.ixriza.im.chat.service.ConfigService
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.chat.service.auth.ImAuthService
import com.ixriza.im.chat.service.conversations.ConversationService
import com.ixriza.im.chat.service.messages.AudioMessageService
import com.ixriza.im.chat.service.messages.MessagesService
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.entry.IMAudioMessageListener
import com.ixriza.im.entry.IMBasicCallback
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMConversationListener
import com.ixriza.im.entry.IMGroupInfo
import com.ixriza.im.entry.IMGroupInfoListener
import com.ixriza.im.entry.IMHistoryMessagesCallback
import com.ixriza.im.entry.IMLanguageChannelCallback
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.entry.IMMessageReceiver
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback
import com.ixriza.im.entry.IMUserInfoListener
import com.ixriza.im.util.CommonUtil
import com.ixriza.im.util.FileUtils
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment
import com.tencent.mars.proto.ProtoLogic
import sdk.game.core.event.message.GameLanguageChangedEvent
import sdk.base.service.core.locator.ServiceLocator
import k.a.a.a.c as ContextInitializer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object IMClientManager {
    const val TAG = "IMClientManager"

    /**
     * Each service is resolved from ServiceLocator on first use and then cached for the life of
     * the process; most callers use safe calls, so a missing service turns the request into a
     * no-op or a default result.
     */
    private val basicService by lazy { ServiceLocator.getService(BasicService::class.java) }
    private val audioMessageService by lazy { ServiceLocator.getService(AudioMessageService::class.java) }
    private val messageService by lazy { ServiceLocator.getService(MessagesService::class.java) }
    private val authService by lazy { ServiceLocator.getService(ImAuthService::class.java) }
    private val conversationService by lazy { ServiceLocator.getService(ConversationService::class.java) }

    /**
     * The listeners stay null until init (or registerUserInfoListener for the user info one), and
     * calls that report through a null listener drop their results silently.
     */
    internal var connectionListener: IMConnectionListener? = null
        private set
    internal var messageReceiver: IMMessageReceiver? = null
        private set
    internal var conversationListener: IMConversationListener? = null
        private set
    internal var imUserInfoListener: IMUserInfoListener? = null
        private set

    /**
     * Fire-and-forget wrapper: the caller returns before the block runs, so nothing done inside
     * can be returned to the caller directly.
     */
    private fun launch(block: suspend () -> Unit) {
        IMScope.launch { block() }
    }

    /**
     * Runs the export on IMScope with the application from CommonUtil, so the caller does not wait
     * for the file work.
     */
    fun exportLogs() {
        launch {
            FileUtils.exportLogsAndDbToSdcard(CommonUtil.application)
        }
    }


    /**
     * Stores the three listeners first so that later async work can reach them.
     */
    fun init(connectionListener: IMConnectionListener, messageReceiver: IMMessageReceiver, conversationListener: IMConversationListener) {
        IMClientManager.connectionListener = connectionListener
        IMClientManager.messageReceiver = messageReceiver
        IMClientManager.conversationListener = conversationListener
        // The review flag takes priority over the SDK environment; any result other than true
        // falls through to the environment checks.
        if (IxriZaCore.isGameReviewing() == true) {
            Config.setReviewHttpEnvironment()
        } else {
            // DEBUG, BETA and DEV each map to their own Config setting, and every other
            // environment value ends up on the release setting.
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
                Config.setDebugHttpEnvironment()
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                Config.setBetaHttpEnvironment()
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEV) {
                Config.setDevHttpEnvironment()
            } else {
                Config.setReleaseHttpEnvironment()
            }
        }

        ContextInitializer.a(CommonUtil.application)
        val connectionService = ServiceManager.getService(ConnectionService::class.java)
        connectionService?.init()

        // The guard lets init be called more than once, since EventBus throws when the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Config is initialised before auth inside the same coroutine, so doAuth always runs after
     * configService.init returns.
     */
    fun login() {
        launch {
            val configService = ServiceManager.getService(ConfigService::class.java)
            configService?.init()
            authService?.doAuth(connectionListener)
        }
    }

    /**
     * After disconnecting, a clear event is dispatched so that conversation listeners drop what
     * they hold.
     */
    fun logOut(cleanSession: Boolean) {
        authService?.disconnect(cleanSession)
        EventDispatcher.dispatchEvent(ConversationChangedEvent.clearEvent())
    }

    /**
     * 获取最近的会话
     */
    fun getRecentConversationList() {
        // Queries with Config.types and all of Config.getLines(). A null result still dispatches
        // an added event with an empty list, so listeners always hear back.
        launch {
            val list = conversationService?.getRecentConversationList(Config.types, Config.getLines())
            EventDispatcher.dispatchEvent(ConversationChangedEvent.addedEvent(list ?: emptyList()))
        }
    }

    /**
     * 获取一个conversation的未读数据
     */
    fun getUnreadCount(conversation: IMConversation): UnreadCount {
        // Falls back to a default UnreadCount when the service is missing or returns null, so the
        // result is never null.
        return conversationService?.getUnreadCount(conversation) ?: UnreadCount()
    }

    fun clearUnreadStatus(conversation: IMConversation) {
        conversationService?.clearUnreadStatus(conversation)
    }

    fun getMessageList(
        conversationType: Int,
        target: String,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?,
        callback: IMHistoryMessagesCallback?
    ) {
        // The conversation is built for the single current line from Config.getLine(), unlike the
        // recent list, which spans every line.
        launch {
            val conversation =
                Conversation(Conversation.ConversationType.type(conversationType), target, Config.getLine())
            val ts = messageService?.getMessageList(
                conversation,
                fromId,
                fromUid,
                before,
                count,
                withUser
            ) ?: emptyList()

            IMLogUtil.xlogD("getRemoteMessages onReceivedMessage before")
            // A per-call callback takes priority; without one, results go to the messageReceiver
            // from init, and are lost if init has not run.
            if (callback == null) {
                messageReceiver?.onReceivedMessage(ts.map { it.toIMMessage() })
            } else {
                callback.onMessagesLoaded(ts.map { it.toIMMessage() })
            }
            IMLogUtil.xlogD("getRemoteMessages onReceivedMessage after")
        }
    }

    @Throws(InterruptedException::class)
    fun getMessageListSync(
        conversationType: Int,
        target: String,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<IMMessage> {
        // runBlocking holds the calling thread until the lookup finishes and the list is mapped. A
        // missing service gives an empty list.
        return runBlocking {
            val conversation = Conversation(Conversation.ConversationType.type(conversationType), target, Config.getLine())
            IMLogUtil.xlogD("getMessageListSync onReceivedMessage before")
            val ts = messageService?.getMessageList(
                conversation,
                fromId,
                fromUid,
                before,
                count,
                withUser
            ) ?: emptyList()
            IMLogUtil.xlogD("getMessageListSync onReceivedMessage after")
            ts.map { it.toIMMessage() }
        }
    }

    fun getUserInfo(userId: String?, groupId: String?) {
        launch {
            // Null ids are sent as empty strings. The listener always gets a one-element list,
            // holding an empty UserInfo when nothing came back.
            val userInfo = messageService?.getUserInfo(userId ?: "", groupId ?: "")
            val list = ArrayList<UserInfo>()
            list.add(userInfo ?: UserInfo())
            imUserInfoListener?.onUserInfoFetched(list)
        }
    }

    fun getGroupInfo(groupId: String?, listener: IMGroupInfoListener) {
        launch {
            // A null service result is replaced with an empty IMGroupInfo, so the listener is
            // always called exactly once.
            val imGroupInfo = messageService?.getGroupInfo(groupId ?: "")?.toIMGroupInfo()
            listener.onGroupInfoFetched(imGroupInfo ?: IMGroupInfo())
        }
    }

    fun sendTextMessage(
        conversationType: Int,
        target: String?,
        content: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        // Null target and content become empty strings, while extra is passed through unchanged
        // and may stay null.
        launch {
            messageService?.sendTextMessage(
                conversationType,
                target ?: "",
                content ?: "",
                extra,
                sendMessageCallback
            )
        }
    }

    fun sendCustomMessage(
        type: Int,
        target: String?,
        content: String?,
        pushContent: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        // Unlike the text send, pushContent and extra are also turned into empty strings here.
        launch {
            messageService?.sendCustomMessage(
                type,
                target ?: "",
                content ?: "",
                pushContent ?: "",
                extra ?: "",
                sendMessageCallback
            )
        }
    }

    fun sendAudioMessage(
        conversationType: Int,
        target: String?,
        localUrl: String?,
        duration: Int,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        // The local file path defaults to an empty string when null; the duration is passed
        // through unchanged.
        launch {
            messageService?.sendAudioMessage(
                conversationType,
                target ?: "",
                localUrl ?: "",
                duration,
                extra,
                sendMessageCallback
            )
        }
    }

    fun sendStickerMessage(
        conversationType: Int,
        target: String?,
        localPath: String?,
        remoteUrl: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        launch {
            // Null local path, remote URL and extra all become empty strings before the service is
            // called.
            messageService?.sendStickerMessage(
                conversationType,
                target ?: "",
                localPath ?: "",
                remoteUrl ?: "",
                extra ?: "",
                sendMessageCallback
            )
        }
    }

    fun setDefaultConversation(conversation: IMConversation?) {
        // A null conversation is ignored; otherwise its type and target are handed to
        // ProtoLogic.setFirstPullChat.
        conversation?.also {
            ProtoLogic.setFirstPullChat(it.type, it.target, "")
        }
    }

    fun insertConversation(conversation: IMConversation) {
        // Runs synchronously and stamps the entry with the current line and the current time in
        // milliseconds.
        conversationService?.insertConversation(conversation, Config.getLine(), System.currentTimeMillis())
    }

    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) {
        conversationService?.removeConversation(conversation, clearMsg)
    }

    fun report(target: String?, conversationType: Int, messageId: Long, callback: IMBasicCallback?) {
        // A null target is reported as an empty string; the result comes back through the optional
        // callback.
        basicService?.report(target ?: "", conversationType, messageId, callback)
    }

    /**
     * This is only delivered after init has registered the object, and it runs on the main thread
     * because of ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLanguage(changeLanguageEvent: GameLanguageChangedEvent) {
        val configService = ServiceManager.getService(ConfigService::class.java)
        configService?.switchLanguage()
    }

    fun registerUserInfoListener(imUserInfoListener: IMUserInfoListener) {
        // Replaces any earlier listener; getUserInfo reports only to the one registered most
        // recently.
        this.imUserInfoListener = imUserInfoListener
    }

    fun fetchLanguageChannels(pageIndex: Int, callback: IMLanguageChannelCallback) {
        basicService?.fetchLanguageChannels(pageIndex, callback)
    }

    fun fetchLanguageChannelGroups(callback: IMLanguageChannelCallback) {
        basicService?.fetchLanguageChannelGroups(callback)
    }

    fun changeLanguageChannel(channel: String?, callback: IMLanguageChannelCallback) {
        // A null channel is sent as an empty string.
        basicService?.changeLanguageChannel(channel ?: "", callback)
    }

    @Throws(RemoteException::class)
    fun saveDraft(conversation: IMConversation?, draft: String?) {
        // A null or empty draft is skipped, so this call never clears a stored draft. The !!
        // cannot throw, because TextUtils.isEmpty returns true for null.
        if (conversation != null && !TextUtils.isEmpty(draft)) {
            messageService?.saveDraft(conversation.target, conversation.type, draft!!)
        }
    }

    fun stopAudioMessage() {
        // Unlike the other services, this one is called without a safe call.
        audioMessageService.stopAudioMessage()
    }

    fun playAudioMessage(message: IMMessage, listener: IMAudioMessageListener) {
        audioMessageService.playAudioMessage(message, listener)
    }

    fun translate(conversation: IMConversation?, bizType: String?, messageUids: List<String>, callback: IMTranslationCallback) {
        // The conversation and bizType go through as given, possibly null; results come back only
        // through the callback.
        messageService?.translate(conversation, bizType, messageUids, callback)
    }
}
