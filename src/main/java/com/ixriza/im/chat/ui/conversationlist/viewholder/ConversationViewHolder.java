/*
 * Row of the conversation list. The constructor gets the ConversationListViewModel from the
 * fragment's store using the shared factory and finds the views, and onBind fills them from a
 * ConversationInfo. Single chats show the other user's avatar and name, and other types show the
 * group's picture and name from the view model. The delete menu item is a public annotated method
 * taking a View and a ConversationInfo.
 */
package com.ixriza.im.chat.ui.conversationlist.viewholder;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.ConversationContextMenuItem;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.repository.DefaultUserInfoRepository;
import com.ixriza.im.chat.ui.ConversationListViewModelFactoryProvider;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.Draft;
import com.ixriza.im.chat.ui.conversationlist.ConversationListViewModel;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.widgets.ImAvatarWidget;

/** a conversation row: avatar, name, the last message or the draft, its time and the unread count */
@EnableContextMenu
public class ConversationViewHolder extends RecyclerView.ViewHolder {
    public IMBaseFragment fragment;
    public RecyclerView.Adapter adapter;
    public ConversationListViewModel conversationListViewModel;
    public ImAvatarWidget portraitImageView;
    public TextView nameTextView;
    public TextView contentTextView;
    public TextView timeTextView;
    public TextView unreadCountTextView;

    public ConversationViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
        // All rows in the fragment share this view model; the factory is used only when the store
        // has none yet.
        conversationListViewModel = new ViewModelProvider(fragment, ConversationListViewModelFactoryProvider.INSTANCE.invoke())
                .get(ConversationListViewModel.class);
        portraitImageView = itemView.findViewById(R.id.portraitImageView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        contentTextView = itemView.findViewById(R.id.contentTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        unreadCountTextView = itemView.findViewById(R.id.unreadCountTextView);
    }

    public void onBind(ConversationInfo info, int position) {
        // A selected row is highlighted and also hides its unread badge.
        itemView.setSelected(info.isSelected);
        if (info.conversation.type == Conversation.ConversationType.Single) {
            UserInfo user = ChatManager.Instance().getUserInfo(info.conversation.target, false);
            portraitImageView.setAvatarAndFrame(DefaultUserInfoRepository.INSTANCE.getAvatarBoxByUserInfo(user),
                    DefaultUserInfoRepository.INSTANCE.getAvatarByUserInfo(user), 0, R.mipmap.default_header);
            nameTextView.setText(ChatManager.Instance().getUserDisplayName(user));
        } else {
            GroupInfo group = getGroupInfo(info, false);
            // Groups get no avatar frame: null is passed and the frame is hidden.
            portraitImageView.setAvatarAndFrame(null, group.portrait, 0, R.mipmap.default_header);
            portraitImageView.hideFrame();
            // Falls back to the target id when the group has no name.
            nameTextView.setText(TextUtils.isEmpty(group.name) ? info.conversation.target : group.name);
        }
        // A saved draft takes precedence over the last message, and with neither the text is
        // empty.
        contentTextView.setText(!TextUtils.isEmpty(info.draft) ? Draft.content(info.draft) : info.lastMessage == null ? "" : info.lastMessage.getPreview());
        // The timestamp is epoch milliseconds shown as month-day hour:minute, such as "03-07
        // 14:05"; zero or less shows no time.
        timeTextView.setText(info.timestamp > 0 ? DateFormat.format("MM-dd HH:mm", info.timestamp) : "");
        int unread = info.unreadCount.unread;
        unreadCountTextView.setVisibility(unread > 0 && !info.isSelected ? View.VISIBLE : View.GONE);
        // Counts above 99 show as "99+", so 150 unread gives "99+".
        unreadCountTextView.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    /**
     * Returning false keeps every menu item.
     */
    public boolean contextMenuItemFilter(ConversationInfo info, String tag) {
        return false;
    }

    /**
     * The refresh flag is passed straight through to the view model.
     */
    public GroupInfo getGroupInfo(ConversationInfo info, boolean refresh) {
        return conversationListViewModel.getGroupInfo(info, refresh);
    }

    /**
     * Priority 0 places this item first in the menu.
     */
    @ConversationContextMenuItem(tag = "remove", title = "Delete", priority = 0)
    public void removeConversation(View itemView, ConversationInfo info) {
        conversationListViewModel.removeConversation(info);
    }
}
