/*
 * Looks up the ViewModelStore only when invoked, calling ownerProducer again on every invocation
 * instead of caching the owner.
 */
package com.ixriza.im.chat.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

/**
 * 延迟加载ViewModels
 */
class ViewModelsStoreProvider(val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
