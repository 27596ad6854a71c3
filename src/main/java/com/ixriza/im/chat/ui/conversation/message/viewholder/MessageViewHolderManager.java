/*
 * Keeps a registry from content class to holder class and from holder to layout, plus a list whose
 * indices serve as RecyclerView view types. The constructor registers the four base holders, and
 * initShareCards adds five more; it must run before such messages are shown, or they map to the
 * unknown holder. Registration and view-type lookups are synchronized, while inflate reads the
 * concurrent layout map without the lock.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.client.message.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which view holder and item layout show a message content (the holder's MessageContentType); a
 * content without one shows as unknown. A holder of the sender's messages gets the row with avatar
 * and name around its layout.
 */
public class MessageViewHolderManager {
    private static final MessageViewHolderManager INSTANCE = new MessageViewHolderManager();

    /**
     * A content class maps to the holder registered for it last.
     */
    private final Map<Class<? extends MessageContent>, Class<? extends MessageContentViewHolder>> holders = new ConcurrentHashMap<>();
    private final Map<Class<? extends MessageContentViewHolder>, Integer> layouts = new ConcurrentHashMap<>();
    /**
     * Index equals view type, and holders are only appended, so earlier indices stay valid: text
     * 0, audio 1, sticker 2, unknown 3, then the share cards at 4 to 8.
     */
    private final List<Class<? extends MessageContentViewHolder>> viewTypes = new ArrayList<>();

    private MessageViewHolderManager() {
        register(TextMessageContentViewHolder.class, R.layout.conversation_item_text);
        register(AudioMessageContentViewHolder.class, R.layout.conversation_item_audio);
        register(StickerMessageContentViewHolder.class, R.layout.conversation_item_sticker);
        register(UnknownMessageContentViewHolder.class, R.layout.conversation_item_unknown);
    }

    public static MessageViewHolderManager getInstance() {
        return INSTANCE;
    }

    /** the cards the game shares and the server's notices */
    public void initShareCards() {
        register(RichShareMessageContentViewHolder.class, R.layout.conversation_item_rich_share);
        register(RichShareTeamRequestMessageContentViewHolder.class, R.layout.conversation_item_rich_share);
        register(RichShareTeamResultMessageContentViewHolder.class, R.layout.conversation_item_rich_share);
        register(RichNotificationContentViewHolder.class, R.layout.conversation_item_rich_notification);
        register(SystemShareMessageContentViewHolder.class, R.layout.conversation_item_notification);
    }

    public synchronized void register(Class<? extends MessageContentViewHolder> holder, int layout) {
        // Each holder must carry MessageContentType; without it getAnnotation returns null and
        // registration throws a NullPointerException.
        for (Class<? extends MessageContent> content : holder.getAnnotation(MessageContentType.class).value()) {
            holders.put(content, holder);
        }
        // Registering again replaces the layout but keeps the holder's first view type.
        layouts.put(holder, layout);
        if (!viewTypes.contains(holder)) {
            viewTypes.add(holder);
        }
    }

    /** the view type of the content's holder */
    public synchronized int getViewType(Class<? extends MessageContent> content) {
        Class<? extends MessageContentViewHolder> holder = holders.get(content);
        // Unmapped content goes to the unknown holder, which the constructor registers, so the
        // result is never -1.
        return viewTypes.indexOf(holder == null ? UnknownMessageContentViewHolder.class : holder);
    }

    public synchronized Class<? extends MessageContentViewHolder> getMessageContentViewHolder(int viewType) {
        // Throws an IndexOutOfBoundsException for an index that getViewType did not produce.
        return viewTypes.get(viewType);
    }

    public View inflate(ViewGroup parent, Class<? extends MessageContentViewHolder> holder) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Holders outside the Normal family use their own layout as the whole row.
        if (!NormalMessageContentViewHolder.class.isAssignableFrom(holder)) {
            return inflater.inflate(layouts.get(holder), parent, false);
        }
        View row = inflater.inflate(R.layout.conversation_item_message, parent, false);
        // Normal holders get their content layout attached inside the shared message row's
        // contentFrameLayout, so findView sees both the row's views and the content's.
        inflater.inflate(layouts.get(holder), row.findViewById(R.id.contentFrameLayout), true);
        return row;
    }
}
