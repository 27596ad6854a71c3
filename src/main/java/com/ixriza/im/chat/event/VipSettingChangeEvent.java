package com.ixriza.im.chat.event;

/** the user changed a VIP setting (avatar, chat theme, number) */
public class VipSettingChangeEvent {
}
