/*
 * Stores string values, used here for payment records, in a list of ICache backends: keys are
 * Base64-encoded and values AES-encrypted before each backend sees them, and reads take the first
 * non-empty hit. init must run first: until then the list is empty, query returns "" and save and
 * delete do nothing. reportUnreported gathers keys from every backend, loads each one as a PayInfo
 * and sends those not yet marked reported through BillingReporter. On success it saves them back
 * as reported.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.StringDecoder;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存管理
 */

public class CacheManager2 {

    /**
     * Order matters: query asks the database cache before the SD card cache, and a later backend
     * is consulted only when earlier ones return empty.
     */
    public List<ICache> caches = new ArrayList<>(2);
    public static CacheManager2 getInstance() {
        return SingletonHolder.get();
    }

    public CacheManager2() {
    }

    /**
     * Calling init twice adds each backend twice, so every save and delete would then run twice
     * per store.
     */
    public void init(Context context) {
        caches.add(new DatabaseCache(context));
        caches.add(new SdCardCache(context));
    }

    /**
     * Uses the platform default charset through getBytes, and NO_WRAP keeps the encoded key free
     * of line breaks.
     */
    private String base64Encode(String key) {
        return Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
    }

    private String base64Decode(String key) {
        return new String(Base64.decode(key, Base64.NO_WRAP));
    }

    /**
     * Null or empty values are stored as "" rather than encrypted, and decrypt maps them back to
     * "".
     */
    private String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return CryptUtil.aesEncrypt(value, StringDecoder.decode(""));
    }

    private String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return CryptUtil.aesDecrypt(value);
    }

    /**
     * Yields "" when no backend holds the key, because decrypt passes empty input straight
     * through.
     */
    public String query(String key) {
        String result = "";
        for (ICache cache : caches) {
            result = cache.query(base64Encode(key));
            if (!TextUtils.isEmpty(result)) {
                break;
            }
        }
        return decrypt(result);
    }

    /**
     * Every backend gets its own encrypted copy, not just the first one.
     */
    public void save(String key, String value) {
        String[] strings = {key, value};
        for (ICache cache : caches) {
            cache.save(base64Encode(strings[0]), encrypt(strings[1]));
        }
    }

    public void delete(String key) {
        for (ICache cache : caches) {
            cache.delete(base64Encode(key));
        }
    }

    /**
     * Keys from all backends are merged into a set, so a record held by both stores is reported
     * once.
     */
    public void reportUnreported() {
        Set<String> allKeys = new HashSet<>();
        for (ICache cache : caches) {
            Set<String> keys = cache.queryAllKeys();
            LogUtil.e(cache.getClass().getName() + StringDecoder.decode("") + (keys == null ? 0 : keys.size()));
            if (keys == null) {
                continue;
            }
            for (String key : keys) {
                LogUtil.e(StringDecoder.decode("") + key);
                allKeys.add(key);
            }
        }
        if (allKeys.size() > 0) {
            Iterator<String> iterator = allKeys.iterator();
            Map<String, PayInfo> unreportedPayInfoMap = new HashMap<>(allKeys.size() * 2);
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Stored keys are in Base64 form and must be decoded here, because query encodes
                // its argument again.
                key = base64Decode(key);
                PayInfo payInfo = GsonUtil.fromJsonStr(query(key),PayInfo.class);
                // Missing or unparsable entries are skipped but stay in allKeys, while reported
                // ones are removed. So five keys with two reported and one unparsable leave a
                // count of three.
                if (payInfo == null) {
                    continue;
                }
                if (payInfo.isReported()) {
                    iterator.remove();
                    continue;
                }
                unreportedPayInfoMap.put(key, payInfo);
            }

            for (Map.Entry<String, PayInfo> entry : unreportedPayInfoMap.entrySet()) {
                Map<String, Object> kafkaParams = new HashMap<>(15);
                final String key = entry.getKey();
                kafkaParams.put(StringDecoder.decode(""), key);
                final PayInfo payInfo = entry.getValue();
                kafkaParams.put(StringDecoder.decode(""), payInfo.getPayChannel());
                kafkaParams.put(StringDecoder.decode(""), payInfo.getGameOrderSn());
                kafkaParams.put(StringDecoder.decode(""), payInfo.getGoodsId());
                kafkaParams.put(StringDecoder.decode(""), payInfo.getGoodsAmount());
                kafkaParams.put(StringDecoder.decode(""), payInfo.getProductId());
                kafkaParams.put(StringDecoder.decode(""), payInfo.getPaidAmount());
                // This count is the size left after the loop above, sent with each record of the
                // batch.
                kafkaParams.put(StringDecoder.decode(""), allKeys.size());
                BillingReporter.reportKafka(StringDecoder.decode(""),
                        kafkaParams,
                        payInfo, new BillingReporter.Callback() {
                            @Override
                            public void onSuccess() {
                                // Only on success is the record marked and written back to every
                                // backend through save. If reporting fails it stays unreported and
                                // is picked up again by the next call.
                                payInfo.report();
                                CacheManager2.this.save(key, GsonUtil.toJsonStr(payInfo));
                            }
                        });
            }
        }
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final CacheManager2 INSTANCE = new CacheManager2();
        public static CacheManager2 get() {
            return INSTANCE;
        }
    }
}
