/*
 * Keeps a country area-code table in SQLite and serves it through the shared instance, which
 * builds the CountryDBHelper before creating the manager. Callers open the database with
 * openDatabase, run reads or writes against the public dataBase handle, and pair each open with
 * closeDatabase; a shared counter closes the helper only when the last opener leaves. Every read
 * returns an empty list or null while the handle is missing or closed, and parseCursor turns each
 * row into a model and resolves its flag icon. Writes report failures to UserEventReportManager:
 * initData loads a full list in one transaction, while maintainCountries applies changes row by
 * row.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class CountryDBManager {
    /**
     * Set by openDatabase and never cleared by closeDatabase; after the helper closes, isOpen
     * turns false, which every method checks before use.
     */
    @JvmField
    var dataBase: SQLiteDatabase? = null
    fun searchCountries(filter: String): List<CountryMobileAreaCodeInfo> {
        val infoList = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return infoList
        }
        // The query runs outside the try, so an SQLite error here reaches the caller, while only
        // parsing errors are logged and swallowed. Each bound argument is the filter wrapped in %,
        // once as typed and once lowercased with the default locale: "Ch" binds "%Ch%" and "%ch%",
        // and the decrypted selection must take exactly these two arguments in this order.
        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(
                "%$filter%",
                "%" + filter.lowercase(Locale.getDefault()) + "%"
            ),
            null,
            null,
            StringFog.decrypt("")
        )
        try {
            // If parseCursor throws partway, nothing is added, so the caller gets an empty list
            // rather than the rows read so far.
            infoList.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return infoList
    }

    fun allCountries(): List<CountryMobileAreaCodeInfo> {
        val infoList = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return infoList
        }
        // No selection, so every row comes back in the decrypted sort order.
        val cursor =
            dataBase!!.query(StringFog.decrypt(""), null, null, null, null, null, StringFog.decrypt(""))
        try {
            infoList.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return infoList
    }

    fun getDefaultCountry(): CountryMobileAreaCodeInfo? {
        if (dataBase == null || !dataBase!!.isOpen) {
            return null
        }
        // The eighth argument is the row limit, and only the first parsed row is returned.
        var cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(StringFog.decrypt("")),
            null,
            null,
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        // Falls back to the first entry of the whole table when no default row exists
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            // Same order and limit as the first query, but with no filter.
            cursor = dataBase!!.query(StringFog.decrypt(""), null, null, null, null, null, StringFog.decrypt(""), StringFog.decrypt(""))
        }
        try {
            val list = parseCursor(cursor)
            if (list.isNotEmpty()) {
                return list[0]
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            // Closes whichever cursor ended up assigned, including the fallback one.
            cursor.close()
        }
        return null
    }

    fun searchCountry(regionCode: String): CountryMobileAreaCodeInfo? {
        if (dataBase == null || !dataBase!!.isOpen) {
            return null
        }
        // Matches rows by region code and returns the first one parsed; maintainCountries relies
        // on a null here to choose insert over update.
        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(regionCode),
            null,
            null,
            null
        )
        try {
            val list = parseCursor(cursor)
            if (list.isNotEmpty()) {
                return list[0]
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return null
    }

    fun insertCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        val values = ContentValues()
        values.put(
            StringFog.decrypt(""),
            country.areaCode
        )
        values.put(
            StringFog.decrypt(""),
            country.hotFlag
        )
        values.put(
            StringFog.decrypt(""),
            country.icon
        )
        values.put(
            StringFog.decrypt(""),
            country.countryName
        )
        values.put(
            StringFog.decrypt(""),
            country.regex
        )
        values.put(
            StringFog.decrypt(""),
            country.regionCode
        )
        try {
            // insertOrThrow turns constraint failures into exceptions, so they reach the report
            // below instead of silently returning -1.
            dataBase!!.insertOrThrow(StringFog.decrypt(""), null, values)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance()
                .reportAreaCodeUpdateSqlFail(country, StringFog.decrypt(""), e)
        }
        values.clear()
    }

    fun updateCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        val values = ContentValues()
        values.put(
            StringFog.decrypt(""),
            country.areaCode
        )
        values.put(
            StringFog.decrypt(""),
            country.hotFlag
        )
        values.put(
            StringFog.decrypt(""),
            country.icon
        )
        values.put(
            StringFog.decrypt(""),
            country.countryName
        )
        values.put(
            StringFog.decrypt(""),
            country.regex
        )
        values.put(
            StringFog.decrypt(""),
            country.regionCode
        )
        try {
            // Rows are matched by region code, and the same region code is written back, so the
            // row's key does not change.
            val num = dataBase!!.update(
                StringFog.decrypt(""),
                values,
                StringFog.decrypt(""),
                arrayOf(country.regionCode)
            )
            // Zero changed rows means no stored row had this region code; it is reported with a
            // null exception to tell it apart from an SQL error.
            if (num == 0) {
                UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(
                    country, StringFog.decrypt(""),
                    null
                )
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, StringFog.decrypt(""), e)
        }
        values.clear()
    }

    fun deleteCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        try {
            val num = dataBase!!.delete(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                arrayOf(country.regionCode)
            )
            // As in updateCountry, a delete that removes nothing is reported without an exception.
            if (num == 0) {
                UserEventReportManager.getInstance()
                    .reportAreaCodeUpdateSqlFail(country, StringFog.decrypt(""), null)
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance()
                .reportAreaCodeUpdateSqlFail(country, StringFog.decrypt(""), e)
        }
    }

    fun hotCountries(): List<CountryMobileAreaCodeInfo> {
        val infoList = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return infoList
        }
        // Filters on one fixed decrypted argument rather than on caller input.
        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(StringFog.decrypt("")),
            null,
            null,
            StringFog.decrypt("")
        )
        try {
            infoList.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return infoList
    }

    @Synchronized
    fun openDatabase() {
        // The count rises on every call, even when the handle is already open or opening fails, so
        // each openDatabase needs exactly one closeDatabase. Example: open, open, close leaves the
        // count at 1 and the database open; a second close drops it to 0 and closes the helper.
        atomicInteger.incrementAndGet()
        if (dataBase != null && dataBase!!.isOpen) {
            return
        }
        try {
            // writableDatabase runs onCreate or onUpgrade when needed; on failure dataBase keeps
            // its old value, and reads come back empty.
            dataBase = databaseHelper.writableDatabase
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    @Synchronized
    fun closeDatabase() {
        // Closing the helper also closes the handle held in dataBase, so the next openDatabase
        // sees isOpen false and fetches a new one.
        if (atomicInteger.decrementAndGet() == 0) {
            try {
                databaseHelper.close()
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    private fun parseCursor(cursor: Cursor): List<CountryMobileAreaCodeInfo> {
        val infoList = ArrayList<CountryMobileAreaCodeInfo>()
        // Column indexes are looked up once per cursor; a missing column gives -1, so getString
        // throws, the whole parse fails and the caller logs it.
        val areaCodeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val hotIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val iconIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val nameIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val regexIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val regionCodeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        while (cursor.moveToNext()) {
            val country = CountryMobileAreaCodeInfo()
            country.areaCode = cursor.getString(areaCodeIndex)
            country.hotFlag = cursor.getInt(hotIndex)
            country.icon = cursor.getString(iconIndex)
            country.countryName = cursor.getString(nameIndex)
            country.regex = cursor.getString(regexIndex)
            country.regionCode = cursor.getString(regionCodeIndex)
            // The icon is replaced by its resolved form only after reading, so the table keeps the
            // raw value written by insert, update or initData.
            country.icon = getLocalFlag(country.icon, country.regionCode)
            infoList.add(country)
        }
        return infoList
    }

    val isEmpty: Boolean
        get() {
            // Reads and parses every row just to test for emptiness; the result is also true while
            // the database is closed.
            val list = allCountries()
            return list.isEmpty()
        }

    // Without an icon the bundled asset for the region is used
    private fun getLocalFlag(icon: String?, regionCode: String?): String {
        // An icon starting with either decrypted prefix is kept as is; any other value, say
        // "x.png", becomes iconAssetsPath followed by "x.png".
        return if (!icon.isNullOrEmpty()) {
            if (icon.startsWith(StringFog.decrypt("")) || icon.startsWith(StringFog.decrypt(""))) {
                icon
            } else {
                iconAssetsPath + icon
            }
        } else {
            // The fallback path is built from the region code plus a decrypted suffix.
            iconAssetsPath + regionCode + StringFog.decrypt("")
        }
    }

    fun initData(result: List<CountryMobileAreaCodeInfo>) {
        if (dataBase == null || !dataBase!!.isOpen || result.isEmpty()) {
            return
        }
        val values = ContentValues()
        // All rows go in one transaction: any Throwable skips setTransactionSuccessful, so
        // endTransaction rolls back every row inserted so far and leaves the table as it was.
        dataBase!!.beginTransaction()
        try {
            for (country in result) {
                // One ContentValues is reused for every row and cleared after each insert, so no
                // column carries over to the next country.
                values.put(
                    StringFog.decrypt(""),
                    country.areaCode
                )
                values.put(
                    StringFog.decrypt(""),
                    country.hotFlag
                )
                values.put(
                    StringFog.decrypt(""),
                    country.icon
                )
                values.put(
                    StringFog.decrypt(""),
                    country.countryName
                )
                values.put(
                    StringFog.decrypt(""),
                    country.regex
                )
                values.put(
                    StringFog.decrypt(""),
                    country.regionCode
                )
                dataBase!!.insertOrThrow(StringFog.decrypt(""), null, values)
                values.clear()
            }
            dataBase!!.setTransactionSuccessful()
        } catch (e: Throwable) {
            UserEventReportManager.getInstance().reportAreaCodeInitSqlFail(e)
        } finally {
            dataBase!!.endTransaction()
        }
    }

    fun maintainCountries(addOrUpdateList: List<CountryMobileAreaCodeInfo>) {
        if (addOrUpdateList.isEmpty()) {
            return
        }
        // There is no transaction and no open check here; each called method checks on its own, so
        // with a closed database every row is skipped silently.
        for (country in addOrUpdateList) {
            // A country whose action equals the decrypted marker is deleted; any other action
            // becomes an insert or update keyed by region code.
            if (country.action == StringFog.decrypt("")) {
                deleteCountry(country)
            } else {
                val info = searchCountry(country.regionCode)
                if (info == null) {
                    insertCountry(country)
                } else {
                    updateCountry(country)
                }
            }
        }
    }

    companion object {
        /**
         * Set only inside the instance initializer, so a manager built directly with the
         * constructor fails in openDatabase with an uninitialized-property error.
         */
        private lateinit var databaseHelper: CountryDBHelper
        private val iconAssetsPath = StringFog.decrypt("")
        /**
         * One open count shared by all openDatabase and closeDatabase calls.
         */
        private val atomicInteger = AtomicInteger(0)

        @JvmStatic
        val instance: CountryDBManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            databaseHelper = CountryDBHelper(IxriZaCore.getApplicationContext())
            CountryDBManager()
        }

    }
}
