/*
 * Carries updated user infos; the only action code is 1, and the list also serves as the event's
 * params.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.client.model.UserInfo

/**
 * 用户信息变化相关的事件
 * @see UserInfoUpdateEventHandler
 */
class UserInfoUpdateEvent(val action: Int, val userInfos: List<UserInfo>) : ImEvent(userInfos) {
    companion object {
        const val update = 1
        fun updateUserInfo(userInfos: List<UserInfo>): UserInfoUpdateEvent {
            return UserInfoUpdateEvent(update, userInfos)
        }
    }
}
