/*
 * Makes HTTP calls for IM login, app config, server time and message translation. Each request
 * body is built by RequestMapFactory from the application and optional arguments. doAuth and
 * translate wait for OKHttpHelper.postSync to finish, while getConfig and getServerTime hand the
 * work to their API helpers.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.NetworkException
import com.ixriza.im.chat.net.OKHttpHelper
import com.ixriza.im.chat.net.api.ApiConstants
import com.ixriza.im.chat.net.api.GetConfigApi
import com.ixriza.im.chat.net.api.GetServerTimeApi
import com.ixriza.im.chat.net.api.RequestMapFactory
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.util.CommonUtil
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

class ImHttpResource {
    /**
     * 登录 获取IM uid和token
     */
    @Throws(NetworkException::class)
    internal fun doAuth(): ImAuthResult? {
        val map = RequestMapFactory.genMap(CommonUtil.application, null)
        val response = OKHttpHelper.postSync(ApiConstants.API_IMAUTH, map, 2)
        // A failed response becomes a NetworkException with its return code and message. A
        // successful one is converted to ImAuthResult.
        if (!response.isSuccess) {
            throw NetworkException(response.rtnCode, response.rtnMsg, true)
        } else {
            return response.convert(ImAuthResult::class.java)
        }
    }

    /**
     * 获取appinit配置信息
     */
    internal fun getConfig(configResultCallback: Callback<ConfigResult>) {
        GetConfigApi.getConfig(configResultCallback)
    }

    /**
     * 获取IM 服务器时间
     */
    internal fun getServerTime() {
        GetServerTimeApi.getServerTimeApi(CommonUtil.application.applicationContext)
    }

    /**
     * 获取消息翻译结果
     */
    internal fun translate(target: String?, bizType: String?, messageUids: List<String>?): JSONArray {
        val args: MutableMap<String, Any> = HashMap()
        // Ids are sent in the list's toString form, so listOf("7", "9") becomes "[7, 9]". Null
        // arguments become empty strings.
        args["messageIds"] = messageUids?.toString() ?: ""
        args["bizType"] = bizType ?: ""
        args["targetId"] = target ?: ""
        val map = RequestMapFactory.genMap(CommonUtil.application, args)
        val response = OKHttpHelper.postSync(ApiConstants.API_TRANSLATE, map, 0)
        return if(response.isSuccess){
            // The response data is URL-decoded as UTF-8 before it is parsed as JSON. A failed
            // request, bad data or a missing messageList all give an empty array.
            try {
                JSONObject(URLDecoder.decode(response.rspData, "UTF-8")).getJSONArray("messageList")
            } catch (e:Exception){
                JSONArray("[]")
            }
        }else {
            JSONArray("[]")
        }
    }
}
