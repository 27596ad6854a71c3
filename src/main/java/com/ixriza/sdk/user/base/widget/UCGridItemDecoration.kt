/*
 * Spaces RecyclerView grid items. totalRow is fixed at construction, and each item gets a bottom
 * gap unless it sits in the last row. Each item also gets a horizontal gap on one side, picked by
 * whether its adapter position is even or odd and mirrored in RTL.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore

class UCGridItemDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val spanCount: Int,
    private val totalCount: Int
) : RecyclerView.ItemDecoration() {

    private val totalRow:Int

    init {
        // Ceiling division: 7 items over 2 spans gives 3 remainder 1, so 4 rows. A zero spanCount
        // throws here.
        val remainder = totalCount % spanCount
        val quotient = totalCount / spanCount
        totalRow = if (remainder == 0) quotient else quotient + 1
    }


    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Position 6 with spanCount 2 gives curColumn 1 and curRow 4, the last of 4 rows, so its
        // bottom offset is 0.
        val curColumn = (position + 1) % spanCount
        val curRow = if (curColumn == 0) {
            (position + 1) / spanCount
        } else {
            (position + 1) / spanCount + 1
        }
        val isLastRow = curRow == totalRow
        val bottomOffset = if (isLastRow) 0 else verticalSpace
        if (IxriZaCore.isRTL()) {
            if (position % 2 == 0) {
                outRect.set(horizontalSpace, 0, 0, bottomOffset)
            } else {
                outRect.set(0, 0, horizontalSpace, bottomOffset)
            }
        } else {
            if (position % 2 == 0) {
                //左
                outRect.set(0, 0, horizontalSpace, bottomOffset)
            } else {
                //右
                outRect.set(horizontalSpace, 0, 0, bottomOffset)
            }
        }
    }
}
