/*
 * String extensions that convert null to empty, encrypt a string with key material from
 * IxriZaDaemonUtil, and wrap text for right-to-left layouts. Both encrypt and
 * forceLTRInRTLLanguage return an empty string for null or empty input, though encrypt does so
 * only after a key is found.
 */
package com.ixriza.sdk.user.base.util

import android.util.Base64
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.StringFog
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun String?.convertNullToEmpty(): String = if (this.isNullOrEmpty()) "" else this!!

/**
 * Throws when the app key is null or empty, even for null input. The first 16 characters of the
 * key build the SecretKeySpec and the last 16 build the IvParameterSpec, so a key shorter than 16
 * characters makes substring throw. The result is single-line Base64.
 */
@Throws(Exception::class)
fun String?.encrypt(): String {

    val keyPrivate = IxriZaDaemonUtil.getOriginAppKey()

    if (keyPrivate.isNullOrEmpty()) {
        throw Exception(StringFog.decrypt(""))
    }

    if (this.isNullOrEmpty()) {
        return ""
    }

    val initialVector = keyPrivate.substring(0, 16)
    val encryptKey = keyPrivate.substring(keyPrivate.length - 16)
    val cipher = Cipher.getInstance(StringFog.decrypt(""))

    val myKey = SecretKeySpec(initialVector.toByteArray(Charset.forName(StringFog.decrypt(""))), StringFog.decrypt(""))
    val iv = IvParameterSpec(encryptKey.toByteArray(Charset.forName(StringFog.decrypt(""))))
    cipher.init(Cipher.ENCRYPT_MODE, myKey, iv)
    return String(Base64.encode(cipher.doFinal(this.toByteArray(Charset.forName(StringFog.decrypt("")))), Base64.NO_WRAP))
}

/**
 * Returns the text unchanged outside RTL mode; in RTL mode it appends a fixed prefix before the
 * text and a fixed suffix after it.
 */
fun String?.forceLTRInRTLLanguage(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    if (!IxriZaCore.isRTL()) {
        return this
    }

    return StringBuilder().apply {
        append("")
        append(this@forceLTRInRTLLanguage)
        append("")
    }.toString()
}
