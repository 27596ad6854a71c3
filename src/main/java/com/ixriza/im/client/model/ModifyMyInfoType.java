/*
 * Which field of the user's info a change entry sets.
 */
package com.ixriza.im.client.model;

public enum ModifyMyInfoType {
    Modify_DisplayName,
    Modify_Extra
}
