/*
 * An ARouter provider that exposes a single start call, with no arguments and no result.
 */
package com.ixriza.im.chat.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface MessagePreviewProvider extends IProvider {
    void start();
}
