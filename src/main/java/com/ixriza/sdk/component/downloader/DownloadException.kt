/*
 * Throwable carrying a numeric result code; the companion holds the codes, which only this class
 * can reassign.
 */
package com.ixriza.sdk.component.downloader

class DownloadException(val code: Int, msg: String) : Throwable(msg) {

    companion object {
        var RESULT_GET_CONTENT_LENGTH_FAILED = 1001
            private set
        var RESULT_DOWNLOAD_FAILED = 1002
            private set
        var RESULT_INSUFFICIENT_STORAGE = 1003
            private set
    }
}
