/*
 * Lists the channels of one page and highlights the row whose gid matches mCurGid. Tapping a row
 * only redraws the old and tapped rows and reports the position to onItemClickListener. The
 * highlight moves only when confirmSelect stores the tapped channel's gid. mLastSelectPos is
 * learned during binding, so it points at the highlighted row once that row has been drawn.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.widget.ChannelStatusView

class ChannelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var channelList: List<LanguageChannel> = emptyList()

    var onItemClickListener: OnChannelItemClickListener<Int>? = null

    /**
     * Gid of the current channel. setCurChannel changes it without redrawing, so callers follow it
     * with updateChannelList or another refresh.
     */
    private var mCurGid = ""

    private var mLastSelectPos = -1

    val data: List<LanguageChannel>
        get() = channelList

    override fun getItemCount(): Int = channelList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channel = channelList[position]

        holder.itemView.findViewById<TextView>(R.id.tvChannel).text = channel.name
        holder.itemView.findViewById<ChannelStatusView>(R.id.cvStatus).setStatus(channel.status)
        // The container is looked up by resource name, so a layout without ll_parent yields null
        // and the highlight is skipped.
        val view = holder.itemView.findViewById<LinearLayout>(ResourceUtil.getIdentifier("ll_parent", "id"))
        if (mCurGid == channel.gid) {
            view?.isSelected = true
            mLastSelectPos = position
        } else {
            view?.isSelected = false
        }
        holder.itemView.setOnClickListener {
            if (mLastSelectPos >= 0) {
                notifyItemChanged(mLastSelectPos)
            }
            // mCurGid is unchanged here, so these rows rebind with the same highlight unless the
            // listener calls confirmSelect.
            notifyItemChanged(position)
            onItemClickListener?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_list_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * position must be a valid index into channelList; the previously highlighted row and the new
     * one are redrawn so the highlight moves.
     */
    fun confirmSelect(position: Int) {
        mCurGid = channelList[position].gid
        if (mLastSelectPos >= 0) {
            notifyItemChanged(mLastSelectPos)
        }
        notifyItemChanged(position)
        mLastSelectPos = position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setCurChannel(gid: String){
        this.mCurGid = gid
    }

    /**
     * Null clears the list. mCurGid is kept, so the current channel is highlighted again if it
     * appears in the new list.
     */
    fun updateChannelList(channelList: List<LanguageChannel>?) {
        this.channelList = channelList ?: emptyList()
        notifyDataSetChanged()
    }
}
