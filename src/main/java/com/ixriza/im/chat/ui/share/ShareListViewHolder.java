/*
 * Binds one share row, a name and an avatar, from a ConversationInfo. Single conversations use the
 * target's UserInfo: the game extra name wins over the UserViewModel display name, and the avatar
 * and frame come from DefaultUserInfoRepository. Every other conversation type is treated as a
 * group: it uses cached GroupInfo or a placeholder name, and the frame is hidden. The keyword and
 * search-result arguments of onBind are ignored.
 */
package com.ixriza.im.chat.ui.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixriza.chat.R;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.repository.DefaultUserInfoRepository;
import com.ixriza.im.chat.user.UserViewModel;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.ConversationSearchResult;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.widgets.ImAvatarWidget;

public class ShareListViewHolder extends ResultItemViewHolder<ConversationSearchResult, ConversationInfo> {

    public ImAvatarWidget rlAvatar;
    public TextView tv_name;

    public ShareListViewHolder(Fragment fragment, View itemView) {
        super(fragment, itemView);
        rlAvatar = itemView.findViewById(R.id.rlAvatar);
        tv_name = itemView.findViewById(R.id.tv_name);
    }

    public int position;
    public ConversationInfo conversationInfo;
    @Override
    public void onBind(String keyword, ConversationSearchResult searchResult,ConversationInfo info) {
        this.conversationInfo = info;
        // A null info leaves the views showing whatever the recycled holder last displayed.
        if (conversationInfo != null){
            onbindView(conversationInfo);
        }
    }

    private void onbindView(ConversationInfo conversationInfo) {
        if (conversationInfo.conversation.type == Conversation.ConversationType.Single) {
            singleOnBindView(conversationInfo);
        } else {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, false);
            String name = "";
            String portrait = "";
            if (groupInfo != null) {
                name = groupInfo.name;
                portrait = groupInfo.portrait;
            } else {
                // For target "g42" with no group info, the name becomes "Group<g42>". The portrait
                // stays "", so the avatar falls back to default_header.
                name = "Group<" + conversationInfo.conversation.target + ">";
            }
            // A null frame URL and frame resource 0 are passed, and hideFrame then removes the
            // frame.
            rlAvatar.setAvatarAndFrame(null, portrait, 0, R.mipmap.default_header);
            rlAvatar.hideFrame();
            tv_name.setText(name);
        }
    }

    private void singleOnBindView(ConversationInfo conversationInfo) {
        UserInfo userInfo = ChatManager.Instance().getUserInfo(conversationInfo.conversation.target, false);
        // userInfo is dereferenced without a check, so getUserInfo must return non-null for single
        // conversations.
        GameExtra  ge = userInfo.gameExtra;
        String avatar = DefaultUserInfoRepository.INSTANCE.getAvatarByUserInfo(userInfo);

        int defaultResId = R.mipmap.ic_default_pic;

        final String name = null != ge ? ge.name : null;
        // If ge is null or ge.name is empty, the name falls back to UserViewModel's display name.
        // For example, a game name of "" shows the display name.
        String displayName = TextUtils.isEmpty(name) ? UIKit.getAppScopeViewModel(UserViewModel.class).getUserDisplayName(userInfo) : name;
        tv_name.setText(displayName);

        String frameUrl = DefaultUserInfoRepository.INSTANCE.getAvatarBoxByUserInfo(userInfo);
        int frameDefaultResId = R.mipmap.avatar_themeid_default;
        // Single rows default to ic_default_pic with the avatar_themeid_default frame, unlike
        // group rows, which use default_header.
        rlAvatar.setAvatarAndFrame(frameUrl, avatar, frameDefaultResId, defaultResId);
    }
}
