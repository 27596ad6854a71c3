/*
 * Binds the popup window's userList to rows that each show an account name. Counting and binding
 * both read the list from the window, so they always see the same list object.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.BaseViewHolder

class EmailListPopupAdapter(
    private val window: EmailListPopupWindow,
    private val activity: Context?
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount(): Int = window.userList.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = window.userList[position]
        holder.setText(item.name, R.id.tvEmail)
        holder.getView<View>(R.id.ivClose)?.setOnClickListener {
            // Remove the entry and report when no email is left
            (window.userList as? MutableList<UserListInfo>)?.remove(item)
            notifyDataSetChanged()
            if (window.userList.isEmpty()) {
                window.onEmailEmpty()
            }
        }
        // position is the value captured at bind time; the row is reported before the window is
        // dismissed.
        holder.itemView.setOnClickListener {
            window.onItemClickListener.onItemClicked(position, item)
            window.dismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.uc_email_list_popup_item, parent, false)
        return object : BaseViewHolder(v) {}
    }
}
