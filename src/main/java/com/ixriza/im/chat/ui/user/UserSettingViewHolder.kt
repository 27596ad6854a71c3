/*
 * Binds one settings row. onBind stores the node, and then shows either the ivBlack image, when
 * the node has a click action, or the switch and checkbox set from isChecked. The click listeners
 * are set once in init and read the node field when clicked, so they act on whichever node was
 * bound last. Views are looked up lazily. Several are found by name through
 * ResourceUtil.getIdentifier and may be null, in which case every access to them is skipped.
 */
package com.ixriza.im.chat.ui.user

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.ui.utils.ResourceUtil

class UserSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays null until the first onBind, and until then both click listeners do nothing.
     */
    var node: SettingsFragment.Node? = null

    val tvText: TextView by lazy {
        itemView.findViewById(R.id.tv_text)
    }

    /**
     * Resolved by name at runtime, so it is null if the inflated layout has no such id.
     */
    val rlItem: RelativeLayout? by lazy {
        itemView.findViewById<RelativeLayout>(ResourceUtil.getIdentifier("rl_item", "id"))
    }

    val switchCompat: SwitchCompat? by lazy {
        itemView.findViewById<SwitchCompat>(R.id.sc_switch_compat)
    }

    val cbSwitch: CheckBox? by lazy {
        itemView.findViewById<CheckBox>(ResourceUtil.getIdentifier("cbSwitch", "id"))
    }

    val ivBlack: ImageView? by lazy {
        itemView.findViewById<ImageView>(ResourceUtil.getIdentifier("iv_black", "id"))
    }

    val divider: ImageView? by lazy {
        itemView.findViewById<ImageView>(ResourceUtil.getIdentifier("divider", "id"))
    }

    init {
        // Row click opens the item when it has a click action, otherwise toggles its switch
        rlItem?.setOnClickListener {
            if (node?.click != null) {
                node?.click?.invoke(node!!)
            } else {
                node?.toggleSwitch?.invoke(node!!)
            }
        }

        // A switch click always goes to toggleSwitch, but onBind hides the switch for nodes with a
        // click action.
        switchCompat?.setOnClickListener {
            node?.toggleSwitch?.invoke(node!!)
        }
    }

    fun onBind(node: SettingsFragment.Node, position: Int) {
        this.node = node
        tvText.text = node.text
        divider?.visibility = if (node.showDivider) View.VISIBLE else View.GONE

        // A node with a click action shows only ivBlack and hides both toggles, while any other
        // node shows both toggles mirroring isChecked.
        if (this.node?.click != null) {
            cbSwitch?.visibility = View.GONE
            switchCompat?.visibility = View.GONE
            ivBlack?.visibility = View.VISIBLE
        } else {
            switchCompat?.visibility = View.VISIBLE
            switchCompat?.isChecked = node.isChecked
            // Skips the toggle animation so a recycled row shows its new checked state at once.
            switchCompat?.jumpDrawablesToCurrentState()

            cbSwitch?.visibility = View.VISIBLE
            cbSwitch?.isChecked = node.isChecked

            ivBlack?.visibility = View.GONE
        }
    }
}
