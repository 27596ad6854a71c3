/*
 * Draws the image clipped to a rounded rectangle that covers the whole view. Every constructor
 * runs init, which reads the radius from a "portrait_corner" dimension resource looked up by name
 * and falls back to 5 dp when that value is not positive. onDraw rebuilds the clip path on each
 * frame from the current size and rids. setRadius replaces rids and requests a redraw.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundCornerImageView extends AppCompatImageView {
    /**
     * Eight radii, one x/y pair per corner, which is the layout Path.addRoundRect expects. All of
     * them equal corner_size.
     */
    public float[] rids;
    public int corner_size;
    public Path path = new Path();
    public RectF rectF = new RectF(0, 0, 0, 0);
    public float width, height;
    public RoundCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dp2px(final float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5 dp at density
        // 3.0 gives 15.5, which casts to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    private void init() {
        corner_size = (int) getResources().getDimension(getResources().getIdentifier("portrait_corner", "dimen",getContext().getPackageName()));
        if(corner_size <= 0) {
            corner_size = dp2px(5);
        }
        rids = new float[]{corner_size, corner_size, corner_size, corner_size, corner_size, corner_size, corner_size, corner_size};
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path object is reused across frames, so it must be cleared first or each draw would
        // add another rectangle to it.
        path.reset();
        int width = getWidth();
        int height = getHeight();
        rectF.set(0, 0, width, height);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        // Clipping before super.onDraw limits the drawable's painting to the rounded rectangle.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
    }

    public void setRadius(int radius) {
        corner_size = radius;
        // the clip path is built from rids, so they must follow the new radius
        rids = new float[]{corner_size, corner_size, corner_size, corner_size, corner_size, corner_size, corner_size, corner_size};
        invalidate();
    }
}
