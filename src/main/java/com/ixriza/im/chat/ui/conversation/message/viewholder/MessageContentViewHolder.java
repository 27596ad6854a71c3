/*
 * Base of every message row that ConversationMessageAdapter creates. The constructor stores the
 * fragment and adapter, gets the fragment-scoped ConversationViewModel and calls findView; onBind
 * records the message and position that later clicks and menu actions read. Subclasses override
 * the empty hooks and may add menu methods, which take a View and a UiMessage because the adapter
 * invokes them that way.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.ReportApi;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.ConversationViewModel;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;

import java.lang.reflect.Method;

/**
 * A row of the message list. The holder finds its views once, when it is made; a menu item is a
 * method marked with MessageContextMenuItem, and a true from contextMenuItemFilter hides it.
 */
public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    public IMBaseFragment context;
    public RecyclerView.Adapter adapter;
    public UiMessage message;
    public int position;
    public ConversationViewModel conversationViewModel;

    public MessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.context = fragment;
        this.adapter = adapter;
        // The view model is scoped to the fragment, so all holders of one conversation share one
        // instance.
        this.conversationViewModel = new ViewModelProvider(fragment).get(ConversationViewModel.class);
        // findView runs from this constructor, before a subclass's own field initializers, so
        // overrides should only assign views.
        findView(itemView);
    }

    public void findView(View itemView) {
    }

    public void onBind(UiMessage message, int position) {
        // message stays null until the first bind; listeners set in findView read it at click
        // time.
        this.message = message;
        this.position = position;
    }

    public void updateTextSize(float size) {
    }

    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        return false;
    }

    /** the title of the menu item with this tag, as its annotation gives it */
    public String contextMenuItemTitle(UiMessage uiMessage, String tag) {
        // Searches every public method for an annotation with this tag and falls back to the tag
        // itself, so the Report item's title is "Report".
        for (Method method : getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item != null && item.tag().equals(tag)) {
                return item.title();
            }
        }
        return tag;
    }

    /**
     * The confirmation text defaults to the item's title.
     */
    public String contextMenuItemConfirmTitle(UiMessage uiMessage, String tag) {
        return contextMenuItemTitle(uiMessage, tag);
    }

    public void onClickMessage() {
    }

    public void onViewRecycled() {
    }

    /**
     * confirm is true, so the adapter asks before reporting.
     */
    @MessageContextMenuItem(tag = "Report", title = "Report", priority = 14, confirm = true)
    public void report(View itemView, UiMessage message) {
        // Sends the conversation target, the type's value and the message uid; success shows
        // nothing.
        ReportApi.report(message.message.conversation.target, message.message.conversation.type.getValue(), message.message.messageUid, new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String code, String msg) {
                UIUtils.showCustomToast(UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip), 0);
            }

            @Override
            public void onServerFailure(String code, String msg) {
                // Server failures show the same network toast as other failures.
                onFailure(code, msg);
            }
        });
    }
}
