/*
 * Lists which channel attribute a modification targets, each with an int code equal to its
 * declaration position, so type(int) can map a code back by indexing values().
 */
package com.ixriza.im.client.model;

public enum ModifyChannelInfoType {
    Modify_Channel_Name(0),   //修改频道名称
    Modify_Channel_Portrait(1),   //修改频道头像
    Modify_Channel_Desc(2),   //修改频道描述
    Modify_Channel_Extra(3);//修改频道扩展属性

    public int value;

    ModifyChannelInfoType(int value) {
        this.value = value;
    }


    /**
     * Example: type(2) returns Modify_Channel_Desc, while -1 or 4 throw IllegalArgumentException.
     */
    public static ModifyChannelInfoType type(int type) {
        if (type < 0 || type >= ModifyChannelInfoType.values().length) {
            throw new IllegalArgumentException("ModifyMyInfoType " + type + " is invalid");
        }
        return ModifyChannelInfoType.values()[type];
    }

    public int getValue() {
        return value;
    }
}
