/*
 * Gets the signed-in user id and user info through the connection service and the resource
 * classes. getUserInfoSync checks an in-memory map before the database and stores what it finds,
 * so later calls for the same id skip the service.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.model.UserInfo

object ImAccountRepository {

    private val httpResource = ImHttpResource()
    private val longlinkResource = ImLongLinkResource()
    private val dbResource = ImDbResource()
    private val memoryResource = ImMemoryResource()
    private val spResource = ImSpResource()

    fun getUserId(): String? {
        return ServiceManager.getService(ConnectionService :: class.java)?.userId
    }

    suspend fun getUserInfoInGroupAsync(userId: String, groupId: String): UserInfo? {
        // The non-remote lookup runs first, and the remote one runs only when it returns null.
        return dbResource.getUserInfo(userId, groupId, false)
            ?: dbResource.getUserInfo(userId, groupId, true)
    }

    fun getUserInfoSync(userId: String): UserInfo? {
        var userInfo = memoryResource.getUserInfo(userId)
        if (userInfo == null) {
            userInfo = dbResource.getUserInfo(userId, "", false)
            // saveUserInfo drops nulls, so an unknown user is queried again on every call.
            memoryResource.saveUserInfo(userId, userInfo)
        }
        return userInfo
    }
}
