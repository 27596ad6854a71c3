/*
 * SQLiteOpenHelper for the cache database: onCreate runs the table-creation statement on a new
 * database, and onUpgrade runs a statement when an existing file has an older version.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.ixriza.sdk.billing.StringDecoder;

public class DbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 2;
    public static final String TABLE_NAME = StringDecoder.decode("");
    public static final String CREATE_SQL = StringDecoder.decode("");

    public DbHelper(@Nullable Context context) {
        super(context, StringDecoder.decode(""), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is the VERSION passed to the constructor, so this check holds on every
        // upgrade. oldVersion is not consulted, so any older database gets the same statement.
        if (newVersion == VERSION) {
            db.execSQL(StringDecoder.decode(""));
        }
    }
}
