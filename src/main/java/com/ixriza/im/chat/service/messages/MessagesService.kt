/*
 * Exposes instant-messaging operations as an ARouter provider under a route path, passing each
 * call straight on to ImRepository. Sending text, audio, custom and sticker messages, saving
 * drafts, fetching group and user info, translating and marking audio as played are all forwarded
 * with their arguments unchanged. The only added step is in getMessageList, which reorders what
 * the repository returns. Suspend methods must be called from a coroutine, and the rest run on the
 * caller's thread. init keeps no state, so no setup order is needed.
 */
package com.ixriza.im.chat.service.messages

import android.content.Context
import android.os.RemoteException
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback

@Route(path = "/omt_sdk_im_core/messages")
class MessagesService : IProvider {
    override fun init(context: Context?) {}

    fun updateAudioPlayStatus(messageId: Long) {
        ImRepository.updateAudioPlayStatus(messageId)
    }

    suspend fun sendTextMessage(
        conversationType: Int,
        target: String,
        content: String,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendTextMessage(conversationType, target, content, extra, sendMessageCallback)
    }

    fun sendCustomMessage(
        conversationType: Int,
        target: String,
        content: String,
        pushContent: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendCustomMessage(conversationType, target, content, pushContent, extra, sendMessageCallback)
    }

    /**
     * Declared to throw RemoteException so that Java callers must handle it, although the body
     * only forwards to ImRepository.saveDraft.
     */
    @Throws(RemoteException::class)
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        ImRepository.saveDraft(target, conversationType, draft)
    }

    suspend fun sendAudioMessage(
        conversationType: Int,
        target: String,
        localUrl: String,
        duration: Int,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendAudioMessage(conversationType, target, localUrl, duration, extra, sendMessageCallback)
    }

    suspend fun getMessageList(
        conversation: Conversation?,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<Message>? {
        // Sorted ascending by serverTime after loading, so the list is oldest first whatever order
        // the repository gives; for example, times 30, 10, 20 come back as 10, 20, 30. A null
        // result stays null through the safe call.
        return ImRepository.getMessageList(
            conversation,
            fromId,
            fromUid,
            before,
            count,
            withUser
        )?.sortedBy { it.serverTime }
    }

    suspend fun getGroupInfo(groupId: String): GroupInfo? {
        return ImRepository.getGroupInfoAsync(groupId)
    }

    suspend fun getUserInfo(userId: String, groupId: String): UserInfo? {
        return ImRepository.getUserInfoInGroup(userId, groupId)
    }

    fun sendStickerMessage(
        conversationType: Int,
        target: String,
        localPath: String,
        remoteUrl: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendStickerMessage(conversationType, target, localPath, remoteUrl, extra, sendMessageCallback)
    }

    fun translate(
        conversation: IMConversation?,
        bizType: String?,
        messageUids: List<String>?,
        callback: IMTranslationCallback
    ) {
        ImRepository.translate(conversation, bizType, messageUids, callback)
    }
}
