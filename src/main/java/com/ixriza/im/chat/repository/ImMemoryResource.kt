/*
 * Keeps user info by id and a conversation list in memory. getRecentConversationList ignores its
 * filters and returns the list field itself. saveUserInfo ignores null values.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.UserInfo

class ImMemoryResource {

    val conversationList: MutableList<ConversationInfo> = ArrayList()
    val userInfoMap = mutableMapOf<String, UserInfo>()

    fun getRecentConversationList(types: List<Conversation.ConversationType>, lines: List<Int>): List<ConversationInfo>? {
        return conversationList
    }

    internal fun getUserInfo(userId: String):UserInfo? {
        return userInfoMap[userId]
    }

    internal fun saveUserInfo(userId: String, userInfo: UserInfo?) {
        if (userInfo != null) {
            userInfoMap[userId] = userInfo
        }
    }
}
