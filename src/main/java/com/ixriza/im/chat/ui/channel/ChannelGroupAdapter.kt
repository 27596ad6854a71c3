/*
 * Shows page-range tabs that split a channel list into pages, with one tab selected at a time.
 * updateChannelGroup rebuilds the tabs from a LanguageChannelResult and selects the first. A tap
 * moves the selection and passes the tapped page index to onItemClickListener.
 * lastSelectedPosition must stay a valid index into groupList, and the rebuild keeps it valid by
 * resetting it to 0.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannelResult
import com.ixriza.im.chat.ui.utils.ResourceUtil
import kotlin.math.ceil

class ChannelGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var groupList: MutableList<Item> = mutableListOf()

    var onItemClickListener: OnChannelItemClickListener<Int>? = null

    var lastSelectedPosition: Int = 0

    override fun getItemCount(): Int = groupList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = groupList[position]
        val textView = holder.itemView.findViewById<TextView>(R.id.tvChannel);
        textView.text = item.content
        textView.isSelected = item.isSelected
        // Both the text and the row get the selected state, so selector drawables on either one
        // follow the current tab.
        holder.itemView.isSelected = item.isSelected
        // The handler uses the position from this bind; the old and new tabs are redrawn before
        // the listener runs.
        holder.itemView.setOnClickListener {
            groupList[lastSelectedPosition].isSelected = false
            groupList[position].isSelected = true
            notifyItemChanged(lastSelectedPosition)
            notifyItemChanged(position)
            lastSelectedPosition = position
            onItemClickListener?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_group, parent, false)
        return ViewHolder(itemView)
    }

    fun updateChannelGroup(channelResult: LanguageChannelResult?) {
        groupList.clear()
        lastSelectedPosition = 0
        // A missing or non-positive page size falls back to 10 channels per page.
        var pageSize = channelResult?.pageSize ?: 0
        if (pageSize <= 0) {
            pageSize = 10
        }
        val total = channelResult?.total ?: 0
        val title = ResourceUtil.getString(R.string.sdk_im_channel_title)
        // With no channels, the list is left empty and no tab is selected.
        if (total <= 0) {
            notifyDataSetChanged()
            return
        }
        // For example, total 25 with pageSize 10 gives ceil(2.5) = 3 pages labelled 1-10, 11-20
        // and 21-25; total 5 gives one page labelled 1-5.
        val page = if (total < pageSize) {
            1
        } else {
            ceil(total * 1.0 / pageSize).toInt()
        }

        if (page <= 0) {
            notifyDataSetChanged()
            return
        }
        for (i in 0 until page) {
            // The last page ends at total rather than at a full page, and only the first item
            // starts selected, matching lastSelectedPosition = 0.
            val end = if (i == page - 1) total else (i + 1) * pageSize
            groupList.add(Item(i == 0, "$title ${i * pageSize + 1}-${end}"))
        }

        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    data class Item(
        var isSelected: Boolean,
        val content: String
    )
}
