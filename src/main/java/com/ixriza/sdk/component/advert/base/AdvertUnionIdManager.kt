/*
 * Supplies a union id for advert use, kept in memory and in the "advert_union_id" shared
 * preferences under "union_id". getUnionId reads memory first, then preferences, and otherwise
 * builds an id from the device identifier's uuid or a random UUID and stores it. fetchUnionId asks
 * the server only while preferences hold no id, and on success writes the server value to both
 * stores. Because a stored id makes fetchUnionId skip the request, calling getUnionId first leaves
 * the locally built id in place.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonPrimitive
import com.ixriza.sdk.component.advert.api.AdvertApiServiceFactory
import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.identifier.IxriZaIdentifier
import io.reactivex.Observable
import java.util.UUID

class AdvertUnionIdManager {
    /**
     * An empty value means the id is not yet resolved; getUnionId and the fetch success callback
     * fill it.
     */
    private var unionId: String = ""

    companion object {
        private const val SP_NAME = "advert_union_id"

        private const val SP_KEY = "union_id"

        /**
         * Both getInstance and the manager field expose the one shared instance, reachable from
         * Java without the Companion qualifier.
         */
        @JvmStatic
        fun getInstance() = manager

        @JvmField
        val manager = AdvertUnionIdManager()
    }

    /**
     * Sends the request asynchronously through IxriZaHttp and returns at once; the result is
     * applied only inside the observer callbacks.
     */
    internal fun fetchUnionId(context: Context) {
        // Any stored id, whether from the server or built by getUnionId, suppresses the request.
        if (hasCacheUnionId(context)) {
            return
        }
        val asyncTask = object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> {
                // The request body is built from an empty map.
                val builder = HashMap<String, Any>()
                return AdvertApiServiceFactory.advertApiService.getUnionId(SdkRequestBodyFactory.createRequestBody(builder))
            }

        }
        IxriZaHttp.execute(asyncTask, object : SdkHttpResultObserver(false) {
            override fun onSuccess(response: String) {
                // An empty body or an empty JSON object counts as failure and leaves memory and
                // preferences unchanged.
                if (TextUtils.isEmpty(response) || "{}" == response) {
                    LogUtil.e("advert", "fetch union id fail")
                    return
                }
                val map = GsonUtil.parseToMap(response)
                // Reads the "unionId" field of the response object; a missing field gives null and
                // falls to the failure log below.
                val id = map["unionId"] as JsonPrimitive?
                val id1 = id?.asString
                if (!TextUtils.isEmpty(id1)) {
                    // Both the stored value and the in-memory unionId take the server id.
                    cacheUnionId(context, id1!!)
                    unionId = id1
                } else {
                    LogUtil.e("advert", "fetch union id fail: $response")
                }
            }

            override fun onFailed(e: Throwable) {
                super.onFailed(e)
                LogUtil.e("advert", "fetch union id fail: $e")
            }
        })
    }

    private fun cacheUnionId(context: Context, unionId: String) {
        SharedPrefUtil(context, SP_NAME).putString(SP_KEY, unionId)
    }

    private fun hasCacheUnionId(context: Context): Boolean {
        val spUtil = SharedPrefUtil(context, SP_NAME)
        val cacheUnionId = spUtil.getString(SP_KEY);
        return !TextUtils.isEmpty(cacheUnionId)
    }

    fun getUnionId(context: Context): String {
        // A memory hit skips reading preferences on repeated calls.
        if (unionId.isNotEmpty()) {
            return unionId
        }
        val spUtil = SharedPrefUtil(context, SP_NAME)
        var cacheUnionID = spUtil.getString(SP_KEY, "")
        // Reached when neither memory nor preferences hold an id; the built id is saved so later
        // calls and fetchUnionId see it.
        if (cacheUnionID.isNullOrEmpty()) {
            cacheUnionID = generalUnionId(context)
            cacheUnionId(context, cacheUnionID)
        }
        unionId = cacheUnionID
        return unionId
    }

    private fun generalUnionId(context: Context): String {
        val ixriZaIdentifier = IxriZaIdentifier.getInstance(context.applicationContext)
        var uuid = ixriZaIdentifier.uuid
        // A null or empty identifier uuid falls back to a random UUID, so formatUnionId always
        // gets a non-empty string.
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
        }
        return formatUnionId(uuid)
    }

    // Lower-cases the id, strips the dashes and replaces the first character with 'u'.
    private fun formatUnionId(id: String): String {
        // For example "AB12-CD34" becomes "ab12cd34", then "b12cd34", then "ub12cd34"; a
        // 36-character UUID gives 32 characters.
        return "u${id.toLowerCase().replace("-", "").substring(1)}"
    }

}
