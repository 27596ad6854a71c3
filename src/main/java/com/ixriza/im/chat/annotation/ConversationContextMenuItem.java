package com.ixriza.im.chat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** a conversation view holder method that is an item of a conversation's context menu, ordered by priority */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConversationContextMenuItem {
    String tag();

    String title();

    int priority();
}
