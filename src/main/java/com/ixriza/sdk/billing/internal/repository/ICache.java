/*
 * Contract for a string key/value store that CacheManager2 can write to, read from, delete from
 * and list the keys of.
 */
package com.ixriza.sdk.billing.internal.repository;

import com.ixriza.sdk.billing.StringDecoder;

import java.util.Set;

public interface ICache {

    String PAY = StringDecoder.decode("");
    String TABLE = StringDecoder.decode("");

    void save(String key, String value);
    String query(String key);
    void delete(String key);
    Set<String> queryAllKeys();
}
