/*
 * Shows all the given status notifications in one TextView, one per line. onBind joins their texts
 * with newlines and sets the result on notificationTextView, so the row grows by one line for each
 * notification.
 */
package com.ixriza.im.chat.ui.conversationlist.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversationlist.notification.StatusNotification;

import java.util.List;

/** the status lines above the conversation list, one under the other */
public class StatusNotificationContainerViewHolder extends RecyclerView.ViewHolder {
    public StatusNotificationContainerViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(IMBaseFragment fragment, View itemView, List<StatusNotification> notifications) {
        StringBuilder text = new StringBuilder();
        for (StatusNotification notification : notifications) {
            // A newline goes before a text only once something has been written, so there is never
            // a leading newline: texts A and B give "A\nB", and an empty list sets empty text.
            text.append(text.length() == 0 ? "" : "\n").append(notification.text);
        }
        ((TextView) itemView.findViewById(R.id.notificationTextView)).setText(text);
    }
}
