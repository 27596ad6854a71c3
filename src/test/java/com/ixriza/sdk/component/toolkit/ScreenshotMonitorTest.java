/*
 * Tests the screenshot monitor that OMTToolKit.enableScreenshotMonitor starts. A ContentProvider
 * registered under the MediaStore authority answers every query with one row holding the newest
 * image path. Each newImage call changes that path, notifies the external images URI and then
 * sleeps, so the monitor's thread has time to query. Only screenshot paths may reach the listener,
 * each one once, and nothing may reach it after disableScreenshotMonitor.
 */
package com.ixriza.sdk.component.toolkit;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotMonitorTest {
    /** the device's media store: its newest image; as from Android 11, a LIMIT in the sort order is refused */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Volatile because the test thread writes it while the monitor's thread reads it inside
         * query.
         */
        static volatile String newest;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any sort order containing LIMIT, in any letter case, throws, so the monitor passes
            // only if its query has no LIMIT.
            if (order != null && order.toLowerCase().contains("limit")) {
                throw new IllegalArgumentException("Invalid token LIMIT");
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every row holds exactly two values, the path and 1L. The monitor's projection
            // therefore has to have two columns; any other count makes addRow throw.
            cursor.addRow(new Object[] {newest, 1L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** a new image, and time for the monitor's thread to look at it */
    private static void newImage(Context context, String path) throws InterruptedException {
        // The 200 ms sleep is the only synchronisation with the monitor's thread, so a listener
        // call arriving later would be missed by the assertion.
        MediaStoreProvider.newest = path;
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        TimeUnit.MILLISECONDS.sleep(200);
    }

    @Test
    public void onlyNewScreenshotsReachTheListener() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // A copy-on-write list because the listener adds from the monitor's thread while the test
        // thread reads.
        List<String> shots = new CopyOnWriteArrayList<>();
        OMTToolKit.enableScreenshotMonitor(context, shots::add);

        // A camera photo is ignored, the screenshot is passed on, and the same screenshot reported
        // a second time is not repeated, which leaves a list of one.
        newImage(context, "/sdcard/DCIM/Camera/IMG_1.jpg");
        newImage(context, "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        newImage(context, "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        assertEquals(List.of("/sdcard/Pictures/Screenshots/Screenshot_1.png"), shots);

        // After disabling, a further screenshot must not reach the listener, so the size stays 1.
        OMTToolKit.disableScreenshotMonitor();
        newImage(context, "/sdcard/Pictures/Screenshots/Screenshot_2.png");
        assertEquals(1, shots.size());
    }
}
