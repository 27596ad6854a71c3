/*
 * One language channel: its gid, display name and numeric status.
 */
package com.ixriza.im.chat.data

data class LanguageChannel(val gid: String, val name: String, val status: Int)
