/*
 * Registered under an ARouter route path. Both IModuleService hooks are empty, so loading this
 * service starts nothing; the updater is set up through IxriZaUpdater.init.
 */
package com.ixriza.sdk.component.updater;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;

@Route(path = "/omt_sdk_updater/init")
public class UpdateModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, @NonNull SDKConfig configure) {

    }
}
