/*
 * Shared base for messages with a sender. findView looks up the views of the wrapping row that
 * MessageViewHolderManager inflates, and the two-argument onBind fills the avatar, name,
 * translation and status before handing over to the subclass's one-argument onBind. The resend and
 * avatar listeners read the message field at tap time, so they act on the message currently bound.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.repository.DefaultUserInfoRepository;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.widgets.ImAvatarWidget;

/**
 * A message with its sender: avatar and name beside the content, on the right for the user's own
 * messages, with the send status (a spinner while sending, a mark to resend after a failure). A tap on the
 * avatar tells the game whose it is.
 */
public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    public ImAvatarWidget portraitImageView;
    public TextView nameTextView;
    public ProgressBar progressBar;
    public ImageView errorImageView;
    public ImageView iv_translation;
    public View tv_bg_translation;

    public NormalMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        portraitImageView = itemView.findViewById(R.id.portraitImageView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        progressBar = itemView.findViewById(R.id.progressBar);
        errorImageView = itemView.findViewById(R.id.errorImageView);
        iv_translation = itemView.findViewById(R.id.iv_translation);
        tv_bg_translation = itemView.findViewById(R.id.tv_bg_translation);
        // Resends the bound message, passing null as the second argument.
        errorImageView.setOnClickListener(v -> conversationViewModel.resendMessage(message.message, null));
        // Passes the extra's serverId when an extra exists, or null otherwise, together with the
        // sender id.
        portraitImageView.setOnClickListener(v -> CallGameProxy.getInstance().onPortraitClick(
                message.message.messageExtra == null ? null : message.message.messageExtra.serverId, message.message.sender));
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        Message msg = message.message;
        boolean send = msg.direction == MessageDirection.Send;
        // RTL mirrors the row, so the user's own messages sit on the right without a second
        // layout.
        itemView.setLayoutDirection(send ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        UserInfo user = ChatManager.Instance().getUserInfo(msg.sender, false);
        portraitImageView.setAvatarAndFrame(DefaultUserInfoRepository.INSTANCE.getAvatarBoxByUserInfo(msg.messageExtra, user),
                DefaultUserInfoRepository.INSTANCE.getAvatarByUserInfo(msg.messageExtra, user), 0, R.mipmap.default_header);
        // A name set on the UiMessage wins; otherwise the client's display name for the user is
        // shown.
        nameTextView.setText(TextUtils.isEmpty(message.name) ? ChatManager.Instance().getUserDisplayName(user) : message.name);
        // Translation views are hidden on every bind, because a recycled row may still show those
        // of a previous message.
        hideTranslation();
        setSendStatus(msg);
        // The subclass's content binding runs last, after the common parts.
        onBind(message);
    }

    public abstract void onBind(UiMessage message);

    /**
     * Only sent messages show a status: a spinner while Sending and the resend mark on
     * Send_Failure, while received ones hide both; being public, it can refresh the status without
     * a full bind.
     */
    public void setSendStatus(Message message) {
        boolean send = message.direction == MessageDirection.Send;
        progressBar.setVisibility(send && message.status == MessageStatus.Sending ? View.VISIBLE : View.GONE);
        errorImageView.setVisibility(send && message.status == MessageStatus.Send_Failure ? View.VISIBLE : View.GONE);
    }

    public void hideTranslation() {
        iv_translation.setVisibility(View.GONE);
        tv_bg_translation.setVisibility(View.GONE);
    }
}
