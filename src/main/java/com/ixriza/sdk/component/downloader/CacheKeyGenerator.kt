/*
 * Contract that names a download's cached state from its start, end and url.
 */
package com.ixriza.sdk.component.downloader

interface CacheKeyGenerator {

    fun generateCacheKey(start: Long, end: Long, url: String): String

}
