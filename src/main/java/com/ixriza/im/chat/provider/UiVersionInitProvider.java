package com.ixriza.im.chat.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/** whether the IM's screens may start: the client below them is ready */
public interface UiVersionInitProvider extends IProvider {
    boolean onProtoInitialized();
}
