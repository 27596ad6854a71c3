package com.ixriza.sdk.core;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * An SDK module the core starts: init(Context) when it is found, then initModule with the game's
 * activity and the SDK settings
 */
public interface IModuleService extends IProvider {
    void initModule(Activity activity, SDKConfig config);
}
