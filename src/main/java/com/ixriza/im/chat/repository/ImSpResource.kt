/*
 * Stores the IM uid, token and line through ImAuthCache, keyed by SdkConfig's current session id
 * and game uid. getAuthCache builds a new ImAuthResult with only the uid and token, so line is not
 * copied back.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.net.api.ImAuthCache
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.util.CommonUtil
import im.sdk.config.SdkConfig

class ImSpResource {

    fun clearAuthCache() {
        ImAuthCache().clean(CommonUtil.application, SdkConfig.config.sessionId(), SdkConfig.config.gameUid())
    }

    fun getAuthCache():ImAuthResult? {
        val cache = ImAuthCache().getImAuthInfoWithCache(CommonUtil.application, SdkConfig.config.sessionId(), SdkConfig.config.gameUid())
        return cache?.let {
            ImAuthResult().apply {
                uid = cache.uid
                token = cache.token
            }
        }
    }

    /**
     * Keyed by the same session id and game uid values that clearAuthCache passes.
     */
    fun saveAuth(authResult: ImAuthResult) {
        ImAuthCache().putString(CommonUtil.application, SdkConfig.config.sessionId(), SdkConfig.config.gameUid(), authResult.uid, authResult.token, authResult.line)
    }
}
