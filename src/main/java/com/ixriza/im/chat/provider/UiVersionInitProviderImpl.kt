/*
 * ARouter provider whose init does nothing and whose onProtoInitialized always reports true.
 */
package com.ixriza.im.chat.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/omt_sdk_im_ui/unread")
class UiVersionInitProviderImpl : UiVersionInitProvider {

    override fun init(context: Context?) {
    }

    override fun onProtoInitialized(): Boolean = true
}
