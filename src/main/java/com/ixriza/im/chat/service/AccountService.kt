/*
 * ARouter provider at this route that offers a suspending lookup of a user's info within a group
 * by delegating to ImRepository; init does nothing, so no setup is needed first.
 */
package com.ixriza.im.chat.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.model.UserInfo

@Route(path = "/omt_sdk_im_core/account")
internal class AccountService : IProvider {
    override fun init(context: Context?) {
    }

    /**
     * Must be called from a coroutine, and returns null whenever ImRepository does.
     */
    suspend fun getUserInfoInGroup(userId: String, groupId: String): UserInfo? {
        return ImRepository.getUserInfoInGroup(userId, groupId)
    }
}
