package com.ixriza.im.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixriza.im.chat.ui.widget.RoundCornerImageView;

/** the avatar's picture: a RoundCornerImageView whose radius may also be given in (fractional) pixels */
public class RoundImageView extends RoundCornerImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        setRadius(Math.round(radius));
    }
}
