package com.ixriza.im.chat.push;

/** a push the game hands over: the page to open and the chat's target */
public class PushContent {
    public int page;
    public String targetId;
}
