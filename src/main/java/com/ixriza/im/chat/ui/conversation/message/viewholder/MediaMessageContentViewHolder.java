/*
 * Sits between the normal holder and concrete media holders such as the audio one. setSendStatus
 * defers to the parent, and onBind(UiMessage) is overridden to do nothing, so a subclass's
 * super.onBind call binds nothing at this level.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.Message;

public class MediaMessageContentViewHolder extends NormalMessageContentViewHolder {

    public MediaMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void setSendStatus(Message message) {
        super.setSendStatus(message);
    }

    @Override
    public void onBind(UiMessage message) {
    }
}
