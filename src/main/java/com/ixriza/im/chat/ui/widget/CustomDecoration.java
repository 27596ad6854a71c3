package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider between the items: the drawable, inset by leftInset px, over the colour (what shows in
 * the inset). withInsetColor false leaves the inset clear.
 */
public class CustomDecoration extends DividerItemDecoration {
    public CustomDecoration(Context context, int orientation, int drawableRes, int leftInset, int colorRes, boolean withInsetColor) {
        super(context, orientation);
        Drawable divider = new InsetDrawable(ContextCompat.getDrawable(context, drawableRes), leftInset, 0, 0, 0);
        setDrawable(withInsetColor ? new LayerDrawable(new Drawable[]{new ColorDrawable(ContextCompat.getColor(context, colorRes)), divider}) : divider);
    }
}
