/*
 * Always returns the single DefaultConversationListRepository object, so every caller shares one
 * list.
 */
package com.ixriza.im.chat.repository

object ConversationListRepoFactory {
    fun get(): ConversationListRepository = DefaultConversationListRepository
}
