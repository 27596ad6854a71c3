package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.chat.event.UserInfoUpdateEvent

class UserInfoUpdateEventHandler private constructor() : ImEventHandler() {
    override fun handle(event: ImEvent) {
        try {
            // Any event of another type fails this cast and the catch prints it.
            val userInfoEvent = event as UserInfoUpdateEvent
            // Only the update action is forwarded. Other actions and a null listener are ignored.
            if (userInfoEvent.action == UserInfoUpdateEvent.update) {
                IMClientManager.imUserInfoListener?.onUserInfoFetched(userInfoEvent.userInfos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun instance(): UserInfoUpdateEventHandler {
            return UserInfoUpdateEventHandler()
        }
    }
}
