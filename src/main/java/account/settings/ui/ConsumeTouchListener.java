package account.settings.ui;

import android.view.MotionEvent;
import android.view.View;

/** Turns every touch into a click and consumes it. */
public final class ConsumeTouchListener implements View.OnTouchListener {
   public static final ConsumeTouchListener INSTANCE;

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      view.performClick();
      return true;
   }

   static {
      ConsumeTouchListener instance = new ConsumeTouchListener();
      INSTANCE = instance;
   }
}
