/*
 * Loads the SDK settings from the app's assets into one shared SDKConfig by parsing the file's
 * UTF-8 JSON with Gson. init must run before getSDKConfig, which returns null until then. Later
 * init calls keep the first result.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;

import com.ixriza.sdk.core.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SDK settings from the game's assets once
 */
public class SDKConfigManager {
    public static final String CONFIG_FILE = "ixriza-sdk-config.json";
    private static SDKConfig sdkConfig;

    public static synchronized void init(Context context) {
        // A second init returns at once, so the first parsed config stays for the life of the
        // process.
        if (sdkConfig != null) {
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            sdkConfig = GsonUtil.fromJsonStr(new String(readAll(in), StandardCharsets.UTF_8), SDKConfig.class);
        } catch (IOException e) {
            // A missing or unreadable file stops start-up with an unchecked exception instead of
            // leaving the config null.
            throw new IllegalStateException("assets/" + CONFIG_FILE + " is missing or unreadable", e);
        }
    }

    public static SDKConfig getSDKConfig() {
        return sdkConfig;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1, so a file of any length is read whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
