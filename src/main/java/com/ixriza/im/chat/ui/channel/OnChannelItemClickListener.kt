package com.ixriza.im.chat.ui.channel

/** told the item the player tapped in a channel list */
interface OnChannelItemClickListener<T> {
    fun onItemClick(item: T)
}
