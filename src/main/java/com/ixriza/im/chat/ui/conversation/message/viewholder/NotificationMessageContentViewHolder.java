/*
 * Base for rows without sender parts; MessageViewHolderManager inflates their layout as the whole
 * row, and the class adds nothing to MessageContentViewHolder.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.im.chat.ui.IMBaseFragment;

/** a row without sender: a notice across the list */
public abstract class NotificationMessageContentViewHolder extends MessageContentViewHolder {
    public NotificationMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }
}
