/*
 * ARouter provider registered at a route path that forwards message content parsing to the
 * CallGameProxy singleton. It does no setup work in init.
 */
package com.ixriza.im.chat.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.im.client.message.Message
import com.ixriza.im.game.CallGameProxy

@Route(path = "/omt_sdk_im_ui/message_parser")
class MessageParserProviderImpl : MessageParserProvider {

    override fun parseMsgContent(message: Message, extra: String) {
        CallGameProxy.getInstance().parseMsgContent(message, extra)
    }

    override fun init(context: Context?) {
    }
}
