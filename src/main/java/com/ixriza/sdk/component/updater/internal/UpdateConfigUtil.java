/*
 * Reads the updater settings file from the app's assets and returns its whole content as UTF-8
 * text.
 */
package com.ixriza.sdk.component.updater.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateConfigUtil {
    public static final String CONFIG_FILE = "ixriza-update-config.json";

    /**
     * The updater settings the game ships in its assets (plain JSON)
     */
    public static String decryptConfigFile(Context context) throws IOException {
        // An IOException from opening or reading the asset reaches the caller, and the stream is
        // closed on either path.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Util.copy(in, out);
            return out.toString("UTF-8");
        }
    }
}
