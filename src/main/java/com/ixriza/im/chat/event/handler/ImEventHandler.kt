/*
 * The base type whose single handle method every event handler must override.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.event.ImEvent

abstract class ImEventHandler {
    abstract fun handle(event: ImEvent)
}
