/*
 * Opens the country SQLite database at version 1 through SQLiteOpenHelper, building the schema
 * from one decrypted SQL statement in onCreate.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ixriza.sdk.user.base.StringFog

class CountryDBHelper(val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(StringFog.decrypt(""))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        onCreate(db)
    }

    /**
     * Without this override SQLiteOpenHelper throws on a lower version; routing to onUpgrade sends
     * downgrades down the same rebuild path.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        const val DATABASE_VERSION = 1
        @JvmField
        val DATABASE_NAME = StringFog.decrypt("")
    }
}
