package com.ixriza.im.chat.event;

/** the game's language changed on the IM server */
public class ChangeLanguageEvent {
}
