/*
 * Lays out RecyclerView children like LinearLayoutManager, except that an
 * IndexOutOfBoundsException raised during a layout pass is caught and printed instead of
 * propagating.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that swallows IndexOutOfBoundsException thrown while laying out children.
 */
public class CompatibleLinearLayoutManager extends LinearLayoutManager {

    public CompatibleLinearLayoutManager(Context context) {
        super(context);
    }

    public CompatibleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CompatibleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A caught exception ends only this layout pass; its stack trace goes to standard error
        // and the RecyclerView keeps running.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
