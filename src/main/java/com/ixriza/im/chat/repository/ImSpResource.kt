package com.ixriza.im.chat.repository

import com.ixriza.im.chat.net.api.ImAuthCache
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.util.CommonUtil
import g.g.d.a_2

class ImSpResource {

    fun clearAuthCache() {
        ImAuthCache().clean(CommonUtil.getApplication(), a_2.a.g(), a_2.a.c())
    }

    /**
     * Returns null when nothing is cached. Only uid and token are copied; the line stored by
     * saveAuth is not set on the result.
     */
    fun getAuthCache():ImAuthResult? {
        val cache = ImAuthCache().getImAuthInfoWithCache(CommonUtil.getApplication(), "", "")
        return cache?.let {
            ImAuthResult().apply {
                uid = cache.uid
                token = cache.token
            }
        }
    }

    /**
     * Keyed by the same a_2.a.g() and a_2.a.c() values that clearAuthCache passes.
     */
    fun saveAuth(authResult: ImAuthResult) {
        ImAuthCache().putString(CommonUtil.getApplication(), a_2.a.g(), a_2.a.c(), authResult.uid, authResult.token, authResult.line)
    }
}
