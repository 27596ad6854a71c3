/*
 * Registers LocalPushService as the LocalPushProviderService and watches activity lifecycles. When
 * the game activity resumes, it hands the activity's intent to deliver, along with whether an
 * activity was just created.
 */
package com.ixriza.sdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.service.provider.LocalPushProviderService;

import sdk.base.service.core.locator.ServiceLocator;

/**
 * The push module: provides the local notifications, and hands an opened one over when the game's
 * activity comes up with it
 */
public class PushModuleService implements IModuleService {
    private final LocalPushService localPush = new LocalPushService();
    private boolean justCreated;

    @Override
    public void init(Context context) {
        // The service is registered in init, so other modules can find it before initModule runs.
        ServiceLocator.register(LocalPushProviderService.class, localPush);
    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // This is set so that the first resume after initModule reports 0.
        justCreated = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                justCreated = true;
            }

            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == IxriZaCore.getGameActivity()) {
                    // The status is 0 when an activity of any kind was created since the last
                    // resume, otherwise 1; for example, a cold start gives 0 and a return from the
                    // background gives 1.
                    localPush.deliver(resumed.getIntent(), justCreated ? 0 : 1);
                }
                // The flag is cleared after every resume, including those of other activities.
                justCreated = false;
            }

            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }
}
