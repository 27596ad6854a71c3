/*
 * A handler whose handle ignores every event; instance() returns a new object on each call.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.event.ImEvent

class DefaultHandler private constructor() : ImEventHandler() {
    override fun handle(event: ImEvent) {

    }

    companion object {
        fun instance(): DefaultHandler {
            return DefaultHandler()
        }
    }
}
