/*
 * Every path is built by file() as external-storage root, then dir, then key, so a save and a read
 * with the same dir and key meet at the same file.
 */
package com.ixriza.sdk.component.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Small text files on the shared storage, one file per key under a dir, kept across reinstalls
 */
public class SdCardUtil {

    private static File file(String dir, String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), dir), key);
    }

    private static Charset charset(String charsetName) {
        // An unknown charset name makes Charset.forName throw an unchecked exception, which the
        // IOException catches in the callers do not stop.
        return charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
    }

    /** @param charsetName the text's encoding, UTF-8 for null; a failure is only logged */
    public static void saveToSd(String dir, String key, String value, String charsetName) {
        File file = file(dir, key);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked, and if the directory is still missing, the stream
        // below fails with an IOException that is only logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so a save replaces the old text whole.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(charset(charsetName)));
        } catch (IOException e) {
            LogUtil.e(e.toString());
        }
    }

    /** @return the text, or null when there is none or it cannot be read */
    public static String readFromSd(String dir, String key, String charsetName) {
        File file = file(dir, key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the length at this moment, and a file grown later is read only
        // up to that length.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so it loops until the buffer is full.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    // On an early end of file the rest of the buffer stays zero bytes.
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            LogUtil.e(e.toString());
            return null;
        }
        return new String(bytes, charset(charsetName));
    }

    public static void deleteFromSd(String dir, String key) {
        // The result of delete is ignored, so a missing file is not an error.
        file(dir, key).delete();
    }

    public static Set<String> getAllFileNamesFromSd(String dir) {
        Set<String> names = new HashSet<>();
        // listFiles gives null when the directory is missing, which yields an empty set.
        File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, so only key files are named.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
