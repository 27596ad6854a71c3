/*
 * Holds the server IM configuration and derives the single-chat message retention time from it.
 * init asks ImRepository for server time and fetches the config asynchronously. The callback
 * stores the result in config and, when a non-null result has imSwitch other than 1, launches a
 * coroutine on IMScope. That coroutine waits five seconds, then disconnects ConnectionService.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.chat.net.BaseCallback
import com.ixriza.im.chat.net.api.ChangeLanguageApi
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.util.IMScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ConfigService {
    var config : ConfigResult? = null

    val groupMessageRetainCount: Int = 200 //群消息保留策略按条数
    var singleMessageRetainTime: Long = 7 * 24 * 3600 * 1000L //单人消息保留策略按时间
    /**
     * Uses the server's messageKeepTime when present, else seven days in milliseconds: 7 * 24 *
     * 3600 * 1000 = 604800000.
     */
    fun getMessageRetainTime(): Long {
        return config?.messageKeepTime ?: singleMessageRetainTime
    }

    fun init() {
        ImRepository.getServerTime()

        //获取基本配置
        ImRepository.getConfig(object : BaseCallback<ConfigResult>() {
            override fun onSuccess(result: ConfigResult?) {
                config = result
                if (result!= null && result.imSwitch != 1) {
                    //停止业务
                    IMScope.launch {
                        delay(5000)
                        ServiceManager.getService<ConnectionService>(ConnectionService::class.java)?.disconnect(true)
                    }
                }
            }
        })
    }

    fun switchLanguage() {
        ChangeLanguageApi.changeLanguage()
    }
}
