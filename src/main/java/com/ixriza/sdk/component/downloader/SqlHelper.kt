/*
 * Opens the SQLite database whose table holds one DownloadInfo per row under an autoincrement id,
 * one column for each field.
 */
package com.ixriza.sdk.component.downloader

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SqlHelper(context: Context, dbName: String, version: Int) :
    SQLiteOpenHelper(context, dbName, null, version) {

    companion object {
        var TABLE_NAME = "downloadinfo"
        var COLUMN_FILE_KEY = "fileKey"
        var COLUMN_TOTALSIZE = "totalSize"
        var COLUMN_DOWNLOADED = "downloaded"
        var COLUMN_STARTPOS = "startPos"
        var COLUMN_ENDPOS = "endPos"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The columns are declared varchar, so SQLite gives them text affinity and the sizes are
        // kept as text.
        db.execSQL(
            "create table if not exists " + TABLE_NAME + "\n" +
                    "(id integer primary key autoincrement not null,\n" +
                    COLUMN_FILE_KEY + " varchar,\n" +
                    COLUMN_TOTALSIZE + " varchar,\n" +
                    COLUMN_DOWNLOADED + " varchar,\n" +
                    COLUMN_STARTPOS + " varchar,\n" +
                    COLUMN_ENDPOS + " varchar)"
        )
    }

    /**
     * Empty: raising version leaves the existing table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
