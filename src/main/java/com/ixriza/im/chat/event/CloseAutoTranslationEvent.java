package com.ixriza.im.chat.event;

/** the user turned automatic translation off */
public class CloseAutoTranslationEvent {
}
