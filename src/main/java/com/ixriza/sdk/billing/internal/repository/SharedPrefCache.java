/*
 * ICache backed by a named shared-preferences file through SharedPrefUtil, with each key stored as
 * a string preference. CacheManager2.init does not register it among its backends.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;

import com.ixriza.sdk.billing.StringDecoder;
import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Set;

public class SharedPrefCache implements ICache {

    public static final String PREF_NAME = StringDecoder.decode("");
    public Context context;
    public SharedPrefUtil prefs;

    public SharedPrefCache(Context context) {
        this.context = context;
        this.prefs = new SharedPrefUtil(this.context, StringDecoder.decode(""));
    }

    @Override
    public final void delete(String key) {
        prefs.remove(key);
    }

    @Override
    public final String query(String key) {
        return prefs.getString(key);
    }

    @Override
    public Set<String> queryAllKeys() {
        // A null map yields null rather than an empty set, and CacheManager2.reportUnreported
        // skips null key sets.
        return prefs.getAll() == null ? null : prefs.getAll().keySet();
    }

    @Override
    public final void save(String key, String value) {
        prefs.putString(key, value);
    }
}
