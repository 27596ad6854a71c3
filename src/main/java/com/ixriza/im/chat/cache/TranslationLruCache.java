/*
 * Caches translation results per conversation as an LRU map keyed by the message's conversation
 * target. Each entry holds a map from messageUid to its TranslationContent. Every operation
 * swallows errors, so a message with a null conversation simply misses the cache.
 * updateTranShowStatus toggles isNeedShow on an existing entry, and clear replaces the cache with
 * an empty one.
 */
package com.ixriza.im.chat.cache;

import android.util.LruCache;

import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

import java.util.HashMap;

public class TranslationLruCache {


    //采用LruCache 最近最少使用原则 按会话缓存消息翻译内容
    public LruCache<String, HashMap<Long, TranslationResult.TranslationContent>> mLruCache;

    public int mTotalSize = (int) Runtime.getRuntime().totalMemory();

    private TranslationLruCache() {
        // Default sizeOf counts each conversation as one entry, so the limit of totalMemory/5 is a
        // count of conversations.
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    public static TranslationLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addTranslationContent(UiMessage msg, TranslationResult.TranslationContent translationContent) {
        try {
            // The same uid in two conversations stays separate because the outer key is the
            // conversation target.
            HashMap<Long, TranslationResult.TranslationContent> messageCache = mLruCache.get(msg.message.conversation.target);
            if (messageCache != null) {
                messageCache.put(msg.message.messageUid, translationContent);
            } else {
                messageCache = new HashMap<Long, TranslationResult.TranslationContent>();
                messageCache.put(msg.message.messageUid, translationContent);

                mLruCache.put(msg.message.conversation.target, messageCache);
            }
        } catch (Throwable e) {

        }
    }

    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }

        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    /**
     * Returns the stored object itself, so changes a caller makes to it are visible to later
     * lookups.
     */
    public TranslationResult.TranslationContent getTranslationContent(UiMessage msg) {

        TranslationResult.TranslationContent translationContent = null;

        try {
            HashMap<Long, TranslationResult.TranslationContent> tt = mLruCache.get(msg.message.conversation.target);
            if (tt != null) {
                translationContent = tt.get(msg.message.messageUid);
            }
        } catch (Throwable e) {

        }

        return translationContent;
    }

    public void updateTranShowStatus(UiMessage msg, boolean isNeedShow) {
        try {
            HashMap<Long, TranslationResult.TranslationContent> tt = mLruCache.get(msg.message.conversation.target);
            if (tt != null) {
                TranslationResult.TranslationContent translationContent = tt.get(msg.message.messageUid);
                // Only existing entries are updated; a message with no cached translation is
                // ignored.
                if (translationContent != null) {
                    translationContent.isNeedShow = isNeedShow;
                    // The object was changed in place; these puts store the same references again
                    // and refresh the conversation's recency.
                    tt.put(msg.message.messageUid, translationContent);
                    mLruCache.put(msg.message.conversation.target, tt);
                }
            }
        } catch (Throwable e) {

        }
    }

    public static final class SingletonHolder {
        public static final TranslationLruCache INSTANCE = new TranslationLruCache();
    }
}
