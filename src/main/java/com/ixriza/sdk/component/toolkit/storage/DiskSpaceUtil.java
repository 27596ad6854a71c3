package com.ixriza.sdk.component.toolkit.storage;

import android.content.Context;

import java.io.File;

/**
 * Space of the storage that holds the app's data, in MB
 */
public class DiskSpaceUtil {
    private static final long MB = 1024L * 1024L;

    public static int getTotalDiskSpace(Context context) {
        return (int) (dataDir(context).getTotalSpace() / MB);
    }

    public static int getAvailableDiskSpace(Context context) {
        return (int) (dataDir(context).getUsableSpace() / MB);
    }

    private static File dataDir(Context context) {
        return context.getFilesDir();
    }
}
