/*
 * Stores per-segment download progress in a SQLite table through one lazily created instance,
 * matching rows by file key plus start position. Every method opens the writable database from the
 * shared helper and closes it in finally, so no connection stays open between calls. Errors are
 * printed and swallowed, and the lookups then return null. Only getDownloadInfo and saveOrUpdate
 * are synchronized on the instance.
 */
package com.ixriza.sdk.component.downloader

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.COLUMN_DOWNLOADED
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.COLUMN_ENDPOS
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.COLUMN_FILE_KEY
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.COLUMN_STARTPOS
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.COLUMN_TOTALSIZE
import com.ixriza.sdk.component.downloader.SqlHelper.Companion.TABLE_NAME

class DbManager {

    companion object {
        /**
         * SYNCHRONIZED lazy builds exactly one instance even when the first getInstance calls
         * race.
         */
        private val dbManager: DbManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DbManager() }

        fun getInstance(): DbManager = dbManager
    }


    /**
     * Runs when the singleton is first built, so FileDownloader.context must be available by then;
     * every method shares this helper.
     */
    private val sqlHelper = SqlHelper(FileDownloader.context, "downloadinfo", 1)

    /**
     * Removes all rows for the key, so every segment of that file is forgotten at once.
     */
    fun delete(key: String) {
        val db: SQLiteDatabase = sqlHelper.writableDatabase
        try {
            db.delete(TABLE_NAME, "$COLUMN_FILE_KEY=?", arrayOf(key))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
        }
    }

    /**
     * Only the downloaded count comes from the row; totalSize and endPos are echoed from the
     * arguments. For example, a row for key "a" at startPos 0 with 500 downloaded gives
     * DownloadInfo("a", totalSize, 500, 0, endPos). Returns null when no row matches or the query
     * throws, and only the first matching row is used.
     */
    @Synchronized
    fun getDownloadInfo(cacheKey: String, totalSize: Long, startPos: Long, endPos: Long): DownloadInfo? {
        val db: SQLiteDatabase = sqlHelper.writableDatabase
        var cursor: Cursor? = null
        try {
            val sql = ("select * from "
                    + TABLE_NAME + " where "
                    + COLUMN_FILE_KEY + "=? and "
                    + COLUMN_STARTPOS + "=?")
            // The start position is bound as its decimal string, which must match how saveOrUpdate
            // stored it.
            cursor = db.rawQuery(sql, arrayOf(cacheKey, "$startPos"))
            if (cursor != null && cursor.moveToNext()) {
                val downloaded = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOADED))
                return DownloadInfo(cacheKey, totalSize, downloaded, startPos, endPos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            db.close()
        }
        return null
    }

    /**
     * Every field here is read from the row, unlike getDownloadInfo. The list is empty when the
     * key has no rows; null means the query threw.
     */
    fun getDownloadInfoList(cacheKey: String): List<DownloadInfo>? {
        val db: SQLiteDatabase = sqlHelper.writableDatabase
        var cursor: Cursor? = null
        try {
            val sql = ("select * from "
                    + TABLE_NAME + " where "
                    + COLUMN_FILE_KEY + "=?")
            cursor = db.rawQuery(sql, arrayOf(cacheKey))
            val downloadInfoList: MutableList<DownloadInfo> = ArrayList()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val totalSize = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTALSIZE))
                    val downloaded = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOADED))
                    val startPos = cursor.getLong(cursor.getColumnIndex(COLUMN_STARTPOS))
                    val endPos = cursor.getLong(cursor.getColumnIndex(COLUMN_ENDPOS))
                    downloadInfoList.add(DownloadInfo(cacheKey, totalSize, downloaded, startPos, endPos))
                }
            }
            // The finally block still closes the cursor and database before this list is returned.
            return downloadInfoList
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            db.close()
        }
        return null
    }

    /**
     * An update rewrites all five columns, so totalSize and endPos are overwritten too, not just
     * the downloaded count.
     */
    @Synchronized
    fun saveOrUpdate(downloadInfo: DownloadInfo) {
        val values = ContentValues()
        values.put(COLUMN_FILE_KEY, downloadInfo.fileKey)
        values.put(COLUMN_TOTALSIZE, downloadInfo.totalSize)
        values.put(COLUMN_DOWNLOADED, downloadInfo.downloaded)
        values.put(COLUMN_STARTPOS, downloadInfo.startPos)
        values.put(COLUMN_ENDPOS, downloadInfo.endPos)
        val querySql = ("select count(*) from "
                + TABLE_NAME
                + " where "
                + COLUMN_FILE_KEY + " = ? and "
                + COLUMN_STARTPOS + " = ?")
        val db: SQLiteDatabase = sqlHelper.writableDatabase
        var cursor: Cursor? = null
        try {
            // count(*) always yields one row, so getInt(0) > 0 is the existence test for this key
            // and start position.
            cursor = db.rawQuery(querySql, arrayOf(downloadInfo.fileKey, "${downloadInfo.startPos}"))
            // Update the existing row for this segment, otherwise insert a new one
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
                downloadInfo.fileKey
                val tableName = TABLE_NAME
                db.update(tableName, values, "$COLUMN_FILE_KEY = ? and $COLUMN_STARTPOS = ?", arrayOf(downloadInfo.fileKey, "${downloadInfo.startPos}"))
            } else {
                downloadInfo.fileKey
                db.insert(TABLE_NAME, null, values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            db.close()
        }
    }
}
