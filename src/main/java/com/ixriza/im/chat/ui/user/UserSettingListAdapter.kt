/*
 * Shows a list of settings nodes in a RecyclerView, using one row layout for every position and
 * passing binding to UserSettingViewHolder. Callers either replace the whole list with update or
 * swap a single node with updateItem, which takes the node's own position field as its index.
 */
package com.ixriza.im.chat.ui.user

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.ui.IMBaseFragment

class UserSettingListAdapter(
    private val mContext: IMBaseFragment,
    val mItems: MutableList<SettingsFragment.Node>
) : RecyclerView.Adapter<UserSettingViewHolder>() {
    override fun getItemCount() = mItems.size

    /**
     * Clears and refills the same mItems list given to the constructor, then redraws every row;
     * any exception is swallowed silently.
     */
    fun update(items: MutableList<SettingsFragment.Node>) {
        try {
            mItems.clear()
            mItems.addAll(items)
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    fun updateItem(item: SettingsFragment.Node?) {
        try {
            if (mItems.isEmpty()) {
                return
            }
            if (item == null) {
                return
            }
            // The node's stored position must be a valid index, e.g. with 5 items a position of 5
            // or -1 is ignored.
            if (item.position < 0 || item.position >= mItems.size) {
                return
            }
            mItems[item.position] = item
            notifyItemChanged(item.position)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: UserSettingViewHolder, position: Int) {
        holder.onBind(mItems[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserSettingViewHolder {
        val v = mContext.layoutInflater.inflate(R.layout.usersetting_list_item, parent, false)
        return UserSettingViewHolder(v)
    }

    /**
     * Every row reports the same type, so all rows share one pool of holders.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }
}
