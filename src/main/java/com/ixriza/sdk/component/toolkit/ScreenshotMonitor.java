/*
 * Detects screenshots by watching the media store's internal and external image tables and
 * inspecting the newest row after each change. start replaces any running session, creates a
 * HandlerThread so observer callbacks run off the main thread, and registers one MediaObserver per
 * URI. stop quits that thread, clears the listener and unregisters both observers. Each change
 * flows through onMediaChange, queryLatestScreenshot, notifyScreenshot and isNewScreenshot, which
 * require a keyword in the lowercased path and a path different from lastPath. The listener's
 * doScreenshot then runs on the observer thread, and all steps share the single instance from
 * getInstance.
 */
package com.ixriza.sdk.component.toolkit;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.toolkit.callback.ScreenshotListener;
import com.ixriza.sdk.component.util.LogUtil;

/**
 * Screenshot Monitor
 * Watches the media store and dispatches new images whose path looks like a screenshot;
 * the same path is not dispatched twice in a row
 */
public class ScreenshotMonitor {

    /**
     * Holds the application context, so queries and unregistering do not keep an activity alive.
     */
    public Context appContext;
    public ScreenshotListener listener;
    public ContentObserver internalObserver;
    public ContentObserver externalObserver;
    /**
     * Matched against the lowercased path, so every entry must be lowercase; one match is enough.
     */
    public static final String[] SCREENSHOT_KEYWORDS = new String[] {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * DATA supplies the file path and DATE_TAKEN the capture time read for each newest row.
     */
    public static final String[] MEDIA_COLUMNS = new String[] {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN };
    /**
     * volatile is needed for double-checked locking, so other threads see a fully constructed
     * instance.
     */
    public static volatile ScreenshotMonitor instance = null;
    public HandlerThread observerThread;
    public Handler observerHandler;

    /**
     * Last dispatched screenshot path, lowercased
     */
    public String lastPath;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two racing
     * threads from each creating one.
     */
    public static ScreenshotMonitor getInstance(){
        if(instance == null) {
            synchronized(ScreenshotMonitor.class) {
                if(instance == null) {
                    instance = new ScreenshotMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Registers observers for the internal and external image content URIs on a dedicated thread
     */
    public void start(Context context, ScreenshotListener listener) {
        // Calling start again first tears down the previous thread and observers, so only one
        // session is live.
        if (observerThread != null) {
            stop();
        }
        appContext = context.getApplicationContext();
        this.listener = listener;
        observerThread = new HandlerThread("Screenshot_Observer");
        observerThread.start();
        // ContentObserver delivers onChange through this handler, so queries and the listener run
        // on the observer thread.
        observerHandler = new Handler(observerThread.getLooper());
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, observerHandler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, observerHandler);
        // With notifyForDescendants false, only notifications on these exact table URIs are
        // delivered, not those on individual item URIs beneath them.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    public void stop(){
        try{
            // Clearing the listener makes an in-flight callback drop its result at the null check
            // in notifyScreenshot. If stop runs before any start, the null fields throw, and the
            // exception is logged and swallowed. lastPath is kept across sessions.
            observerThread.quit();
            listener = null;
            appContext.getContentResolver().unregisterContentObserver(internalObserver);
            appContext.getContentResolver().unregisterContentObserver(externalObserver);
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public class MediaObserver extends ContentObserver {

        public Uri uri;

        public MediaObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.uri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each observer passes its own URI, so the query reads the table that actually
            // changed.
            ScreenshotMonitor.this.onMediaChange(uri);
        }

    }

    private void onMediaChange(Uri uri) {
        queryLatestScreenshot(uri);
    }

    /**
     * Reads the most recently added image of the given content URI
     */
    private void queryLatestScreenshot(Uri uri) {
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the newest image first; there is no selection,
            // so the whole table is queried.
            cursor = appContext.getContentResolver().query(uri, MEDIA_COLUMNS, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if(cursor == null) {
                return;
            }
            if(cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String path = cursor.getString(dataIndex);
                long dateTaken = cursor.getLong(dateIndex);
                notifyScreenshot(path, dateTaken);
            }
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }finally {
            // Runs on every path, including exceptions, so the cursor is never left open.
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Dispatches the image to the listener if its file path marks it as a new screenshot
     */
    private void notifyScreenshot(String path, long dateTaken) {
        if(!isNewScreenshot(path, dateTaken)){
            return;
        }
        if(listener != null) {
            listener.doScreenshot(path);
        }
    }

    private boolean isNewScreenshot(String path, long dateTaken){
        // Lowercasing makes matching case-insensitive: "/DCIM/Screenshots/Screenshot_1.png"
        // contains "screenshot".
        String lower = path.toLowerCase();
        boolean contains = false;
        for(String keyWord : SCREENSHOT_KEYWORDS) {
            if(lower.contains(keyWord)) {
                contains = true;
                break;
            }
        }
        if(!contains) {
            return false;
        }
        // Dedup compares only with the last dispatched path: A, A drops the second, while A, B, A
        // dispatches all three. lastPath is set here before the listener check, so a path seen
        // with no listener is still consumed.
        if (TextUtils.equals(lower,lastPath)){
            return false;
        }else {
            lastPath = lower;
        }
        return true;
    }
}
