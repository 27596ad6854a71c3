package com.ixriza.im.client.model;

/** what a search found in a conversation, for its result row */
public class ConversationSearchResult {
}
