/*
 * Caches parsed share content per conversation as an LRU map from target id to an inner map of
 * message id to content string. Adds and lookups swallow every error, and lookups return null when
 * nothing is cached. clear swaps in a fresh, empty cache.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.HashMap;

public class ShareParseLruCache {


    //采用LruCache 最近最少使用原则 按会话缓存分享解析内容
    public LruCache<String, HashMap<Long, String>> mLruCache;

    public int mTotalSize = (int) Runtime.getRuntime().totalMemory();

    private ShareParseLruCache() {
        // No sizeOf override, so each conversation counts as one entry and the limit of
        // totalMemory/5 is a count of conversations, not bytes.
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    public static ShareParseLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addShareParseContent(String targetId, Long messageUid, String content) {
        try {
            HashMap<Long, String> messageCache = mLruCache.get(targetId);
            if (messageCache != null) {
                // Changing the inner map in place does not alter its counted size, but the get
                // above has already moved this conversation to most-recently-used.
                messageCache.put(messageUid, content);
            } else {
                messageCache = new HashMap<Long, String>();
                messageCache.put(messageUid, content);

                mLruCache.put(targetId, messageCache);
            }
        } catch (Throwable e) {

        }
    }

    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }

        // Replacing the cache drops every conversation at once; code still holding the previous
        // public mLruCache reference keeps seeing the old entries.
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    public String getShareParseContent(String targetId, Long messageUid) {

        String content = null;

        try {
            HashMap<Long, String> tt = mLruCache.get(targetId);
            if (tt != null) {
                content = tt.get(messageUid);
            }
        } catch (Throwable e) {

        }

        return content;
    }

    /**
     * Tries the uid key first and falls back to messageId when the uid entry is missing or empty.
     * Both are keys in the same inner map, so content stored under 42 is found when uid 900 has
     * nothing.
     */
    public String getShareParseContent(String targetId, Long messageId, Long messageUid) {
        String content = null;
        try {
            HashMap<Long, String> tt = mLruCache.get(targetId);
            if (tt != null) {
                content = tt.get(messageUid);
                try {
                    if (TextUtils.isEmpty(content)) {
                        content = tt.get(messageId);
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }

        return content;
    }

    /**
     * With isClear true it returns null without touching the cache, so the entry stays and its
     * recency is not refreshed.
     */
    public String getShareParseContent(String targetId, Long messageUid, boolean isClear) {

        String content = null;
        try {
            if (isClear) {
                return null;
            }

            HashMap<Long, String> tt = mLruCache.get(targetId);
            if (tt != null) {
                content = tt.get(messageUid);
            }
        } catch (Throwable e) {

        }

        return content;
    }

    public static final class SingletonHolder {
        public static final ShareParseLruCache INSTANCE = new ShareParseLruCache();
    }
}
