/*
 * Provides one shared touch listener that takes every touch sequence for the view it is attached
 * to, so no event passes to its parents. The final lift of each touch is turned into that view's
 * click.
 */
package account.settings.ui;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch; the touch's end is a click. */
public final class ConsumeTouchListener implements View.OnTouchListener {
   public static final ConsumeTouchListener INSTANCE;

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         view.performClick();
      }
      return true;
   }

   static {
      ConsumeTouchListener instance = new ConsumeTouchListener();
      INSTANCE = instance;
   }
}
