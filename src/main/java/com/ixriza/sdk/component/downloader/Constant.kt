/*
 * Preference key under which the total download size is stored.
 */
package com.ixriza.sdk.component.downloader

object Constant {
    const val TOTAL_SIZE = "total_size"
}
