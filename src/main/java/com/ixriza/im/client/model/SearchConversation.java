package com.ixriza.im.client.model;

/** a conversation a search found, by its target */
public class SearchConversation {
    public String targetId;

    public SearchConversation(String targetId) {
        this.targetId = targetId;
    }
}
