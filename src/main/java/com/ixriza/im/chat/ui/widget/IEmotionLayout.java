package com.ixriza.im.chat.ui.widget;

/** a panel of emotions (UiFactory's registry) */
public interface IEmotionLayout {
}
