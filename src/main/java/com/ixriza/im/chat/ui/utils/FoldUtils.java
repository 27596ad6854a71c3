/*
 * Tracks screen width and orientation so a width change without rotation, as on folding or
 * unfolding, refreshes the fold device info. registerConfigurationCallback seeds the cache and
 * registers the callback with the application. Each configuration change is compared against that
 * cache. startCheckTask and stopCheckTask share one disposable, so at most one poll runs at a
 * time.
 */
package com.ixriza.im.chat.ui.utils;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.ixriza.im.util.CommonUtil;
import com.ixriza.sdk.core.IxriZaCore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FoldUtils {
    public static Disposable checkDisposable;


    public static ImComponentCallbacks imComponentCallbacks = new ImComponentCallbacks();
    public static int mCacheWidthDp = 0;
    public static int mCacheOrientation = Configuration.ORIENTATION_PORTRAIT;


    public static void registerConfigurationCallback() {
        // Without a game activity the cache keeps its defaults of 0 dp and portrait. The first
        // portrait change with a nonzero width then counts as a fold change.
        if (IxriZaCore.getGameActivity() != null) {
            mCacheOrientation = IxriZaCore.getGameActivity().getResources().getConfiguration().orientation;
            mCacheWidthDp = IxriZaCore.getGameActivity().getResources().getConfiguration().screenWidthDp;
        }
        IxriZaCore.getApplication().registerComponentCallbacks(imComponentCallbacks);
    }

    public static class ImComponentCallbacks implements ComponentCallbacks {

        private ImComponentCallbacks() {
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            int screenWidthDp = newConfig.screenWidthDp;
            // Only a width change at the same orientation counts. For example, portrait 360 dp to
            // portrait 673 dp triggers, while portrait to landscape only updates the cache.
            if (mCacheOrientation == newConfig.orientation && mCacheWidthDp != screenWidthDp) {
                mCacheWidthDp = screenWidthDp;
                ScreenUtil.updateFoldDeviceInfo();
                startCheckTask();
            }
            mCacheOrientation = newConfig.orientation;
            mCacheWidthDp = screenWidthDp;
        }

        @Override
        public void onLowMemory() {

        }
    }


    // Polls every 10 ms until the screen width differs from the visible width or 100 ticks have passed.
    public static void startCheckTask() {
        // Captured once, so each tick compares the live screen width against this starting value.
        int visibleWidth = ScreenUtil.getVisibleWidth();
        stopCheckTask();
        checkDisposable = Observable.interval(0, 10, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Ticks start at 0, so the 100 limit ends polling after about one second.
                    if (ScreenUtil.getScreenWidth(CommonUtil.getApplication()) != visibleWidth || aLong >= 100) {
                        ScreenUtil.updateFoldDeviceInfo();
                        stopCheckTask();
                    }
                });
    }

    public static void stopCheckTask() {
        if (checkDisposable != null && !checkDisposable.isDisposed()) checkDisposable.dispose();
    }
}
