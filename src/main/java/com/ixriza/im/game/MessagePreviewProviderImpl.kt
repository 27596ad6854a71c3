/*
 * Route-registered preview provider whose start call delegates to the MessagePreviewManager
 * singleton; init does nothing, so the passed context is ignored.
 */
package com.ixriza.im.game

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.im.chat.provider.MessagePreviewProvider

@Route(path = "/omt_sdk_im_ui/preview")
class MessagePreviewProviderImpl: MessagePreviewProvider{
    override fun init(context: Context?) {
    }

    override fun start() {
        MessagePreviewManager.getInstance().start()
    }

}
