/*
 * Shows a channel's load level as an icon and a coloured label in a horizontal row. setStatus maps
 * a level from 0 to 2 through three shared lookup tables to a drawable, a string and a colour
 * resource. The constructor inflates the layout into this view and looks the label up by name, so
 * the label can be absent and only the icon is then updated.
 */
package com.ixriza.im.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.chat.R
import com.ixriza.im.chat.Language

class ChannelStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val ivStatus: ImageView
    private var tvStatus: TextView? = null
    fun setStatus(status: Int) {
        // Levels outside 0 to 2 are ignored and the current display stays unchanged.
        if (status > CROWDED || status < FLUENT) {
            return
        }
        // Every level that passes the range check has an entry in all three tables, so these
        // non-null assertions hold.
        val drawableId = statusDrawables[status]
        ivStatus.setImageResource(drawableId!!)
        val statusString = context.getString(statusStrings[status]!!)
        // tvStatus is null when the inflated layout has no view named tvStatus.
        if (tvStatus != null) {
            tvStatus!!.text = statusString
        }
        if (tvStatus != null) {
            tvStatus!!.setTextColor(context.resources.getColor(statusColors[status]!!))
        }
    }

    companion object {
        val FLUENT = 0
        val FULL = 1
        val CROWDED = 2
        /**
         * The tables are keyed by the level constants, filled once in the companion's init block,
         * and shared by every instance.
         */
        private val statusDrawables = SparseArray<Int>(3)
        private val statusStrings = SparseArray<Int>(3)
        private val statusColors = SparseArray<Int>(3)

        init {
            statusDrawables.put(FLUENT, R.drawable.channel_status_fluent)
            statusDrawables.put(FULL, R.drawable.channel_status_full)
            statusDrawables.put(CROWDED, R.drawable.channel_status_crowded)
            statusStrings.put(FLUENT, R.string.sdk_im_channel_status_fluent)
            statusStrings.put(FULL, R.string.sdk_im_channel_status_full)
            statusStrings.put(CROWDED, R.string.sdk_im_channel_status_crowded)
            statusColors.put(FLUENT, R.color.channel_status_fluent)
            statusColors.put(FULL, R.color.channel_status_full)
            statusColors.put(CROWDED, R.color.channel_status_crowded)
        }
    }

    init {
        val view = View.inflate(context, R.layout.channel_status_view, this)
        // When Language.isArOrFa() is true the content is aligned to the right.
        gravity = if (Language.isArOrFa()) Gravity.RIGHT or Gravity.CENTER_VERTICAL else Gravity.CENTER_VERTICAL
        // getIdentifier returns 0 when no such id exists, and findViewById then returns null.
        tvStatus =
            view.findViewById<TextView>(getResources().getIdentifier("tvStatus", "id", context.getPackageName()))
        ivStatus = view.findViewById(R.id.ivStatus)
    }
}
