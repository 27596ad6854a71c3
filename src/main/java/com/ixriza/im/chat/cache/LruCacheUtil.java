/*
 * Loads nine-patch images from a file path or an app-asset URL and caches the decoded bitmaps by
 * URL in a memory-bounded LRU cache. The bitmaps are then wrapped as NinePatchDrawable, with
 * paddings read from the chunk. A cached, unrecycled bitmap is reused; otherwise the image is
 * decoded and stored before the drawable is built. Errors are printed and yield null.
 */
package com.ixriza.im.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixriza.im.chat.ui.utils.NinePatchChunk;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.util.CommonUtil;

import java.io.InputStream;

public class LruCacheUtil {


    //采用LruCache 最近最少使用原则 来缓存图片，用来提高图片加载效率
    public LruCache<String, Bitmap> mLruCache;

    /**
     * Heap currently allocated to the runtime when the object is constructed, not the maximum
     * heap; the cache limit is derived from it.
     */
    public int mTotalSize = (int) Runtime.getRuntime().totalMemory();

    public LruCacheUtil() {
        // sizeOf returns the bitmap byte count, so the limit is a fifth of the heap size in bytes.
        mLruCache = new LruCache<String, Bitmap>(mTotalSize / 5) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static LruCacheUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public NinePatchDrawable getNinePatchDrawable(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            NinePatchDrawable bitmapDrawable = null;

            // The cache key is the full URL string, so the same file reached through differently
            // spelled URLs is decoded and cached separately.
            Bitmap bitmap = mLruCache.get(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // A bitmap without a valid nine-patch chunk yields null rather than a plain
                // drawable.
                if (NinePatch.isNinePatchChunk(chunk)) {
                    bitmapDrawable = new NinePatchDrawable(ChatManager.getgContext().getResources(), bitmap, bitmap.getNinePatchChunk(), NinePatchChunk.deserialize(chunk).mPaddings, null);
                }
            } else {
                try {
                    Bitmap loadbitmap = null;
                    if (url.contains("android_asset")) {
                        String fileName = Uri.parse(url).getLastPathSegment();
                        InputStream is = CommonUtil.getApplication().getAssets().open(fileName);
                        try {
                            loadbitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }

                    } else {
                        loadbitmap = BitmapFactory.decodeFile(url);
                    }
                    if (loadbitmap != null && !loadbitmap.isRecycled()) {
                        // The bitmap is cached even when it has no nine-patch chunk, so later
                        // calls hit the cache and again return null.
                        mLruCache.put(url, loadbitmap);
                    }
                    byte[] chunk = loadbitmap.getNinePatchChunk();
                    if (NinePatch.isNinePatchChunk(chunk)) {
                        bitmapDrawable = new NinePatchDrawable(ChatManager.getgContext().getResources(), loadbitmap, loadbitmap.getNinePatchChunk(), NinePatchChunk.deserialize(chunk).mPaddings, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return bitmapDrawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class SingletonHolder {
        public static final LruCacheUtil INSTANCE = new LruCacheUtil();
    }
}
