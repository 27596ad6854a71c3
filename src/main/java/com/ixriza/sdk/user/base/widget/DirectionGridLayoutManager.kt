package com.ixriza.sdk.user.base.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.ixriza.sdk.core.IxriZaCore

/** a grid that lays its items out right to left when the game's language is */
class DirectionGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun isLayoutRTL(): Boolean = IxriZaCore.isRTL()
}
