/*
 * Resolves a user's avatar image and avatar frame to strings, using "" when nothing applies. The
 * single-argument overloads take gameExtra from the user and pass it to the two-argument
 * overloads, which hold the rules.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.ui.utils.ResourceManager
import com.ixriza.im.client.message.GameExtra
import com.ixriza.im.client.model.UserInfo

object DefaultUserInfoRepository: UserInfoRepository {

    override fun getAvatarBoxByUserInfo(userInfo: UserInfo?): String {
        val gameExtra = userInfo?.gameExtra
        return getAvatarBoxByUserInfo(gameExtra, userInfo)
    }

    override fun getAvatarByUserInfo(userInfo: UserInfo?): String {
        val gameExtra = userInfo?.gameExtra
        return getAvatarByUserInfo(gameExtra, userInfo)
    }

    override fun getAvatarBoxByUserInfo(gameExtra: GameExtra?, userInfo: UserInfo?): String {
        if (userInfo == null || gameExtra == null) {
            return ""
        }
        // A frame needs both a non-empty theme id and switchVipAvatarThemeId equal to 1. Anything
        // else gives "", and so does a null user or extra.
        if (gameExtra.avatarThemeId.isNotEmpty()){
            if (gameExtra.switchVipAvatarThemeId == 1) {
                return ResourceManager.getAvatarTheme(gameExtra.avatarThemeId)
            } else {
                return ""
            }
        } else return ""
    }

    override fun getAvatarByUserInfo(gameExtra: GameExtra?, userInfo: UserInfo?): String {
        if (userInfo == null) {
            return ""
        }
        // The avatar is chosen in this order: a non-empty customAvatar as it is, then a non-empty
        // avatar mapped through ResourceManager, then the user's portrait. A null gameExtra goes
        // straight to the portrait.
        gameExtra?.apply {
            if (!customAvatar.isNullOrEmpty()) {
                return gameExtra.customAvatar
            }
            if (!avatar.isNullOrEmpty()) {
                return ResourceManager.getAvatar(gameExtra.avatar)
            }
        }
        if (userInfo.portrait.isNullOrEmpty()) {
            return ""
        }
        return userInfo.portrait
    }
}
