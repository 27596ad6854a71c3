/*
 * OkHttp interceptor that retries only requests whose full url string appears in urls, up to three
 * attempts; every other request passes through once.
 */
package com.ixriza.sdk.component.downloader

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class DownloadUrlInterceptor(private val urls: List<String>) : Interceptor {
    companion object {
        const val RETRY_LIMIT = 3
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        "okhttp interceptor===$url===:${urls.contains(url)}".logD
        return if (urls.contains(url)) {
            var retries = 0
            // Thrown when every attempt returned a non-success response without throwing;
            // otherwise the last IOException is rethrown.
            var e: IOException = IOException("http request failed")
            while (retries < RETRY_LIMIT) {
                try {
                    val response = chain.proceed(request)
                    if (response.isSuccessful()) {
                        return response
                    }
                    // Closes the rejected body so its connection can be released before the next
                    // attempt.
                    response.body()?.close()
                } catch (ex: IOException) {
                    e = ex
                }
                retries++
                "intercept: $retries".logD
            }
            throw e
        } else {
            chain.proceed(request)
        }
    }
}
