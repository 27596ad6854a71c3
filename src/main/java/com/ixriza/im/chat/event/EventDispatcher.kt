/*
 * Moves every IM event off the caller's thread and passes it to one handler chosen by the event's
 * class. dispatchEvent puts the event into a bounded queue from a single producer thread, and a
 * loop started when the object is first used takes events out and runs their handler. Each handler
 * is created once, when the map is built, so any state a handler keeps in its fields lasts from
 * one event to the next.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.chat.event.handler.ConnectionStatusEventHandler
import com.ixriza.im.chat.event.handler.ConversationChangedEventHandler
import com.ixriza.im.chat.event.handler.DefaultHandler
import com.ixriza.im.chat.event.handler.ImEventHandler
import com.ixriza.im.chat.event.handler.MessageEventHandler
import com.ixriza.im.chat.event.handler.UserInfoUpdateEventHandler
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.core.util.ThreadPool

import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 事件分发器
 */
object EventDispatcher {

    /**
     * Lookup is by exact class, so a subclass of a listed event falls through to the default
     * handler.
     */
    private val handlerMap = mapOf(
        ConnectionStatusEvent::class.java to ConnectionStatusEventHandler.instance(),
        ConversationChangedEvent::class.java to ConversationChangedEventHandler.instance(),
        MessageEvent::class.java to MessageEventHandler.instance(),
        UserInfoUpdateEvent::class.java to UserInfoUpdateEventHandler.instance()
    )

    /**
     * Holds at most 10 events; when it is full, put blocks the single producer thread, and later
     * events wait in that pool's own task queue, still in order.
     */
    private val eventQueue = LinkedBlockingQueue<ImEvent>(10)
    private val consumerThreadPool = ThreadPool.newFixedThreadPool("ImEventConsumer", 10)
    private val producerThreadPool = ThreadPool.newFixedThreadPool("ImEventProducer", 1)

    private fun getHandler(cls: Class<out ImEvent>): ImEventHandler {
        return handlerMap[cls]
            ?: DefaultHandler.instance() as ImEventHandler
    }

    private fun startEventHandler() {
        consumerThreadPool.execute {
            while (true) {
                val event = eventQueue.take()
                IMLogUtil.xlogD("dispatchEvent eventQueue ${eventQueue.size}")
                // Each event is handled to completion before the next one is taken, so events
                // are handled one at a time and in order.
                runBlocking(Dispatchers.Default) {
                    IMLogUtil.xlogD("dispatchEvent in ${Thread.currentThread().name}")
                    getHandler(event.javaClass).handle(event)
                }
            }
        }
    }

    fun dispatchEvent(event: ImEvent) {
        // IMSDK内部所有IM事件处理都切换到子线程上
        producerThreadPool.execute {
            eventQueue.put(event)
        }
    }

    /**
     * Runs on first access to EventDispatcher, so the first dispatchEvent call is also what starts
     * the consumer loop.
     */
    init {
        startEventHandler()
    }
}
