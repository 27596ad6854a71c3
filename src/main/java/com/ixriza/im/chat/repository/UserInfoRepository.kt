/*
 * Contract for resolving avatar and avatar-frame strings from a user, with or without a GameExtra
 * passed in separately.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.client.message.GameExtra
import com.ixriza.im.client.model.UserInfo

interface UserInfoRepository {
    fun getAvatarBoxByUserInfo(userInfo: UserInfo?): String
    fun getAvatarByUserInfo(userInfo: UserInfo?): String
    fun getAvatarBoxByUserInfo(gameExtra: GameExtra?, userInfo: UserInfo?): String
    fun getAvatarByUserInfo(gameExtra: GameExtra?, userInfo: UserInfo?): String
}
