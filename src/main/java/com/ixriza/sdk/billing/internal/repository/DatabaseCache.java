/*
 * SQLite-backed ICache that keeps key/value string pairs in one table opened through DbHelper. The
 * constructor opens the database writable, so construction fails if it cannot be opened, and every
 * method then works on that single handle. save uses replace-on-conflict, so a row that collides
 * with an existing one under the table's constraints overwrites it. query returns the first
 * matching value or "", and queryAllKeys reads the key column of every row.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.billing.StringDecoder;
import com.ixriza.sdk.component.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

public class DatabaseCache implements ICache {

    public SQLiteDatabase database;

    public DatabaseCache(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void delete(String key) {
        // Only delete and save test for a null handle. query and queryAllKeys would throw inside
        // their try blocks and fall back to empty results.
        if (database != null) {
            database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{key});
        }
    }

    @Override
    public String query(String key) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = database.query(StringDecoder.decode(""), new String[]{StringDecoder.decode("")},
                    StringDecoder.decode(""), new String[]{key}, null, null, null);
            // Only the first matching row is read, and with no match the value stays "".
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor may still be null here if the query threw before returning one.
            FileUtil.closeQuietly(cursor);
        }
        return value;
    }

    @Override
    public Set<String> queryAllKeys() {
        Set<String> keys = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = database.query(StringDecoder.decode(""), new String[]{StringDecoder.decode("")},
                    null, null, null, null, null);
            // Keys come back in their stored, encoded form, and CacheManager2 decodes them.
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return keys;
    }

    @Override
    public void save(String key, String value) {
        if (database != null) {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put(StringDecoder.decode(""), key);
            contentValues.put(StringDecoder.decode(""), value);
            try {
                // Write errors are printed and swallowed, so callers get no sign that the save
                // failed.
                database.insertWithOnConflict(StringDecoder.decode(""), null,
                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
