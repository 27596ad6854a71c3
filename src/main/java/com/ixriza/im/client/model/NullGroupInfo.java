/*
 * Placeholder group whose name wraps the id, so "g1" becomes "<g1>".
 */
package com.ixriza.im.client.model;

public class NullGroupInfo extends GroupInfo {
    public NullGroupInfo(String groupId) {
        this.target = groupId;
        this.name = "<" + groupId + ">";
    }
}
