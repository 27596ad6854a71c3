/*
 * ARouter service contract for parsing a message's content with an extra string.
 */
package com.ixriza.im.chat.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.client.message.Message

interface MessageParserProvider : IProvider {
    fun parseMsgContent(message: Message, extra: String)
}
