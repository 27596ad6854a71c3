package com.ixriza.im.client.message;

/** what the game tells about a player or a message: name, level, team, server and looks (no avatar frame: "") */
public class GameExtra {
    public String name;
    public String level;
    public String bizType;
    public String serverId;
    public String contentName;
    public String avatar;
    public String customAvatar;
    public String avatarThemeId = "";
    public String chatThemeId;
    public int switchVipAvatarThemeId;
    public int switchVipChatThemeId;
    public int switchVipNumber;
    public long updateTime;
}
