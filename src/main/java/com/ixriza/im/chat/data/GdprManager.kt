/*
 * Asks GetGdprUserListApi for a list of user ids and hands a non-empty list to
 * ImRepository.handleGdpr. Both failure callbacks do nothing, so a failed request is silently
 * ignored.
 */
package com.ixriza.im.chat.data

import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.api.GetGdprUserListApi
import com.ixriza.im.chat.net.api.result.GdprUserListResult
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.util.CommonUtil

object GdprManager {
    internal fun handleGdpr() {
        GetGdprUserListApi.getGdprUserList(CommonUtil.application,
            object : Callback<GdprUserListResult> {
            override fun onSuccess(data: GdprUserListResult?) {
                val uidList = data?.uidList
                // A null or empty list skips handling entirely.
                if (uidList?.isNotEmpty() == true) {
                    // runCatching keeps any exception from handleGdpr inside the callback, where
                    // it is printed and then dropped.
                    kotlin.runCatching {
                        ImRepository.handleGdpr(uidList)
                    }.onFailure {
                        it.printStackTrace()
                    }
                }
            }

            override fun onFailure(code: String, msg: String) {
            }

            override fun onServerFailure(serverErrorCode: String, msg: String) {
            }
        })
    }
}
