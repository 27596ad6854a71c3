/*
 * Stand-in for Firebase Crashlytics (not served by Maven Central): keeps the log lines, custom keys,
 * user id and recorded exceptions of this run in memory and in the Android log; nothing is uploaded.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    public volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }
}
