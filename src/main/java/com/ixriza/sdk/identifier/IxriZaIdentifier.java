package com.ixriza.sdk.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Ids of this device: one made for this install, and the device's own
 */
public class IxriZaIdentifier {
    private static IxriZaIdentifier instance;
    private final Context context;

    private IxriZaIdentifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IxriZaIdentifier getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new IxriZaIdentifier(context);
        }
        return instance;
    }

    /** a random id kept for as long as the app is installed */
    public synchronized String getUuid() {
        SharedPreferences prefs = context.getSharedPreferences("ixriza_identifier", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** the device's id (Android ID) */
    @SuppressLint("HardwareIds")
    public String getSdIdSync() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** the SDK's id of this device */
    public String getSdId() {
        return getSdIdSync();
    }

    /** the id made for this install */
    public String getDeviceId() {
        return getUuid();
    }

    public String getDeviceIdSync() {
        return getUuid();
    }
}
