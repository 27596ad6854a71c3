/*
 * Stand-in for Mars's native proto client, which this project's IM client (ChatManager) replaces:
 * the chat it would pull first after signing in. ChatManager's server hands over all waiting
 * messages on sign-in, so there is nothing to pull first.
 */
package com.tencent.mars.proto;

public class ProtoLogic {
    public static void setFirstPullChat(int type, String target, String line) {
    }
}
