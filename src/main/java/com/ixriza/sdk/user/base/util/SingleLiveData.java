/*
 * Delivers each value passed to setValue at most once. setValue raises the shared mPending flag,
 * and every observer registered here is wrapped so that it forwards a change only if it can
 * atomically clear that flag first.
 */
package com.ixriza.sdk.user.base.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.ixriza.sdk.user.base.StringFog;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveData<T> extends MutableLiveData<T> {
    public static final String TAG = StringFog.decrypt("");
    /**
     * One flag serves all observers, so when several are registered, only the first wrapper to run
     * after a setValue forwards that value.
     */
    public final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    public void clean() {
        // This goes through the overridden setValue, so observers receive a single null.
        setValue(null);
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            StringFog.decrypt("");
        }

        // Deliver each value set only once
        super.observe(owner, t -> {
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        if (hasActiveObservers()) {
            StringFog.decrypt("");
        }
        super.observeForever(t -> {
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        mPending.set(true);
        super.setValue(t);
    }

}
