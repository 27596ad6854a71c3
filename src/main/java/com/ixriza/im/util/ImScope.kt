/*
 * Provides one shared coroutine scope named IMCoroutine that runs on a three-thread pool from
 * ThreadPool; getIMScope returns that same instance.
 */
package com.ixriza.im.util

import com.ixriza.sdk.core.util.ThreadPool
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

private const val TAG = "IMScope"

/**
 * 子线程调度器
 */
private val dispatcher = ThreadPool.newFixedThreadPool(TAG, 3).asCoroutineDispatcher()

@JvmField
val IMScope = CoroutineScope(CoroutineName("IMCoroutine") + dispatcher)

fun getIMScope() = IMScope
