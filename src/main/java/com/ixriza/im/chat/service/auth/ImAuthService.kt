/*
 * ARouter provider for authentication that forwards auth requests and cache clearing to
 * ImRepository. It disconnects through the ConnectionService from ServiceManager, looked up lazily
 * on first use.
 */
package com.ixriza.im.chat.service.auth

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.entry.IMConnectionListener

@Route(path = "/omt_sdk_im_core/auth")
internal class ImAuthService : IProvider {
    override fun init(context: Context) {
    }

    /**
     * Resolved once on first access, and if ServiceManager returns null, every later disconnect
     * call does nothing.
     */
    private val connectionService: ConnectionService? by lazy {
        ServiceManager.getService(ConnectionService::class.java)
    }

    fun clearAuthCache() {
        ImRepository.clearAuthCache()
    }

    fun disconnect(clean: Boolean) {
        connectionService?.disconnect(clean)
    }

    fun doAuth(callback: IMConnectionListener?) {
        // The listener may be null and is passed to ImRepository unchanged.
        ImRepository.doAuth(callback)
    }
}
