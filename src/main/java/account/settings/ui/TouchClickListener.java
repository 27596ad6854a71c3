/*
 * Shared touch listener that turns each finger lift into a performClick on the touched view and
 * reports every touch event as consumed.
 */
package account.settings.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸物理点击
 **/
public final class TouchClickListener implements View.OnTouchListener {

    public static final TouchClickListener INSTANCE = new TouchClickListener();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

}
