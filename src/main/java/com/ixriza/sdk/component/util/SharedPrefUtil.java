package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Map;

/**
 * Wraps one SharedPreferences file. Every write uses commit, so it blocks until the data is on
 * disk and is best kept off the main thread.
 */
public class SharedPrefUtil {
    public SharedPreferences preferences;

    public SharedPrefUtil(Context context, String name) {
        // Defaults to MODE_PRIVATE.
        this(context, name, Context.MODE_PRIVATE);
    }

    public SharedPrefUtil(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * True when the file is missing or was deleted; false only when delete fails. The file is name
     * plus ".xml" in getSharedPreferenceDir.
     */
    public static boolean deleteSharedPreferencesFile(Context context, String name) {
        boolean deleted = true;
        File file = new File(getSharedPreferenceDir(context), name + ".xml");
        if (file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    /**
     * Child folder "shared_prefs" of ContextCompat.getDataDir(context).
     */
    public static File getSharedPreferenceDir(Context context) {
        return new File(ContextCompat.getDataDir(context), "shared_prefs");
    }

    /**
     * Looks only for name plus ".xml" on disk in the folder above.
     */
    public static boolean isSharedPreferencesFileExist(Context context, String name) {
        File file = new File(getSharedPreferenceDir(context), name + ".xml");
        return file.exists();
    }

    /**
     * Clear all data in preferences.
     */
    public void clear() {
        // Empties every key in one commit; the file itself stays on disk.
        preferences.edit().clear().commit();
    }

    /**
     * Check whether target key exists in preferences or not.
     *
     * @param key Target key
     * @return True if contains, otherwise false
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Get all data in preferences.
     *
     * @return Data after mapping
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Get boolean data from preferences by target key with default implementation.
     *
     * @param key          Target key
     * @param defaultValue Default value
     * @return Boolean data
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Get float data from preferences by target key with default implementation.
     *
     * @param key          Target key
     * @param defaultValue Default value
     * @return Float data
     */
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Get integer data from preferences by target key with default implementation.
     *
     * @param key          Target key
     * @param defaultValue Default value
     * @return Integer data
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Get long data from preferences by target key with default implementation.
     *
     * @param key          Target key
     * @param defaultValue Default value
     * @return Long data
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Gives direct access for what this class lacks, such as apply or several changes in one
     * editor.
     */
    public SharedPreferences getSharePreferences() {
        return preferences;
    }

    /**
     * Get string data from preferences by target key with default implementation.
     *
     * @param key          Target key
     * @param defaultValue Default value
     * @return String data
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Add or replace target boolean data by target key.
     *
     * @param key   Target key
     * @param value Target data
     */
    public void putBoolean(String key, boolean value) {
        // Each put opens its own editor and commits at once, so several puts mean several disk
        // writes.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Add or replace target float data by target key.
     *
     * @param key   Target key
     * @param value Target data
     */
    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    /**
     * Add or replace target integer data by target key.
     *
     * @param key   Target key
     * @param value Target data
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Add or replace target long data by target key.
     *
     * @param key   Target key
     * @param value Target data
     */
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Add or replace target string data by target key.
     *
     * @param key   Target key
     * @param value Target data
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Remove target data from preferences by target key
     *
     * @param key Target key
     */
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Get boolean data from preferences by target key and set default value false.
     *
     * @param key Target key
     * @return Boolean data
     */
    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    /**
     * Get float data from preferences by target key and set default value -1.0f.
     *
     * @param key Target key
     * @return Float data
     */
    public float getFloat(String key) {
        return this.getFloat(key, -1.0f);
    }

    /**
     * Get integer data from preferences by target key and set default value -1.
     *
     * @param key Target key
     * @return Integer data
     */
    public int getInt(String key) {
        // A stored -1 cannot be told from a missing key; use contains when that matters.
        return this.getInt(key, -1);
    }

    /**
     * Get long data from preferences by target key and set default value -1L.
     *
     * @param key Target key
     * @return Long data
     */
    public long getLong(String key) {
        return this.getLong(key, -1L);
    }

    /**
     * Get string data from preferences by target key and set default value "".
     *
     * @param key Target key
     * @return String data
     */
    public String getString(String key) {
        // A stored "" cannot be told from a missing key; use contains when that matters.
        return this.getString(key, "");
    }
}
