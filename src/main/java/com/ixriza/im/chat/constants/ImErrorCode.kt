/*
 * Numeric result codes for IM authentication failure and success.
 */
package com.ixriza.im.chat.constants

object ImErrorCode {
    const val AUTH_FAIL = -8
    const val AUTH_OK = 1000
}
