/*
 * Response payload that holds a nullable list of language channels.
 */
package com.ixriza.im.chat.data

data class ChannelListResult(
    val list: List<LanguageChannel>?,
)
