/*
 * Helpers that delete a file or a directory tree and close streams or cursors without passing on
 * errors.
 */
package com.ixriza.sdk.component.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a directory with all it holds
     */
    public static boolean deleteDir(File file) {
        // A file that is null or already gone counts as deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file or an unreadable directory, and either case goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results for the children are ignored, but a child left behind keeps the
                // directory non-empty, so the final delete returns false.
                deleteDir(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        // A null path gives false, while a null File gives true.
        return path != null && deleteDir(new File(path));
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
