/*
 * Wraps MutableLiveData so that each observer added through observe gets a reflective adjustment
 * right after registration. hook reads a private field of LiveData, looks the observer up in the
 * object that field holds, and copies a LiveData field's value into a field of the matching
 * wrapper. The order in observe matters, because the wrapper only exists once super.observe has
 * stored it. observeForever is not overridden, so it keeps the inherited behaviour.
 */
package com.ixriza.sdk.user.base.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.StringFog;

import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class NoStickyLiveData<T> extends MutableLiveData<T> {

    /**
     * Aligns the new observer's last seen version with the current data version,
     * so it is not handed the value set before it subscribed.
     */
    private void hook(@NonNull Observer<? super T> observer) {
        try {
            // Field and method names come from StringFog.decrypt at run time. If any lookup or
            // access fails, the exception lands in the catch below, and the observer stays
            // registered with unchanged behaviour.
            Field mObserversField = LiveData.class.getDeclaredField(StringFog.decrypt(""));
            mObserversField.setAccessible(true);
            Object mObserversObject = mObserversField.get(this);
            Method get = mObserversObject.getClass().getDeclaredMethod(StringFog.decrypt(""), Object.class);
            get.setAccessible(true);
            // The lookup is expected to return a Map.Entry keyed by the observer, and the wrapper
            // is taken from its value. Any other result leaves objectWrapper null and triggers the
            // throw below.
            Object objectWrapperEntry = get.invoke(mObserversObject, observer);
            Object objectWrapper = null;
            if (objectWrapperEntry instanceof Map.Entry) {
                objectWrapper = ((Map.Entry) objectWrapperEntry).getValue();
            }
            if (objectWrapper == null) {
                throw new NullPointerException(StringFog.decrypt(""));
            }
            // The target field is looked up on the wrapper's superclass, not on the runtime class
            // that getClass returns.
            Class<?> wrapperClass = objectWrapper.getClass().getSuperclass();
            Field mLastVersion = wrapperClass.getDeclaredField(StringFog.decrypt(""));
            mLastVersion.setAccessible(true);
            Field mVersion = LiveData.class.getDeclaredField(StringFog.decrypt(""));
            mVersion.setAccessible(true);
            Object mVersionValue = mVersion.get(this);
            mLastVersion.set(objectWrapper, mVersionValue);
            mObserversField.setAccessible(false);
            get.setAccessible(false);
            mLastVersion.setAccessible(false);
            mVersion.setAccessible(false);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, observer);
        hook(observer);
    }

}
