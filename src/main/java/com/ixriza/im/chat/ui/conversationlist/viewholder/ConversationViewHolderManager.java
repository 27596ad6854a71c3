package com.ixriza.im.chat.ui.conversationlist.viewholder;

/** the holder of a conversation row by its view type (line | type << 24): one for every type */
public class ConversationViewHolderManager {
    private static final ConversationViewHolderManager INSTANCE = new ConversationViewHolderManager();

    public static ConversationViewHolderManager getInstance() {
        return INSTANCE;
    }

    public Class<? extends ConversationViewHolder> getConversationContentViewHolder(int viewType) {
        return ConversationViewHolder.class;
    }
}
