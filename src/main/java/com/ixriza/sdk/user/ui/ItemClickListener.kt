package com.ixriza.sdk.user.ui

/** a list's item was tapped */
interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}
