/*
 * Kept at run time and allowed only on types, so code can read these classes through reflection
 * while the app runs.
 */
package com.ixriza.im.chat.annotation;

import com.ixriza.im.client.message.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** the message contents a view holder shows */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageContentType {
    /**
     * May list several classes, and the compiler accepts only MessageContent subtypes.
     */
    Class<? extends MessageContent>[] value();
}
