/*
 * Builds a new ConversationListViewModelFactory from Config.types and Config.lines on each
 * invocation, so Config is read when the factory is requested, not when the object loads.
 */
package com.ixriza.im.chat.ui

import androidx.lifecycle.ViewModelProvider
import com.ixriza.im.chat.Config
import com.ixriza.im.chat.ui.conversationlist.ConversationListViewModelFactory
import kotlin.jvm.functions.Function0

/**
 * 延迟加载ConversationListViewModel
 */
object ConversationListViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return ConversationListViewModelFactory(Config.types, Config.lines)
    }
}
