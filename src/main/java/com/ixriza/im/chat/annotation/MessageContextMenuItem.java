package com.ixriza.im.chat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** a view holder method that is an item of a message's context menu: ordered by priority, confirmed first when asked */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageContextMenuItem {
    String tag();

    String title();

    int priority();

    boolean confirm() default false;
}
