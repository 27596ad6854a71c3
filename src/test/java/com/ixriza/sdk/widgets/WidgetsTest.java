/*
 * Checks the toast and marquee widgets drawn into the game activity's window. Each widget is
 * shown, the main looper is idled or advanced, and the views are found in the decor view by their
 * text or by the marquee id. The marquee tests drive messages through setMarqueeConfig,
 * addMarqueeMessages, clearMarqueeMessages and showMarquee. They then check the banner's
 * visibility and how many messages remain in the content list.
 */
package com.ixriza.sdk.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

/** The toast and the marquee the game shows over its own screen */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Depth-first search. A match on the view itself wins before its children, children are tried
     * in index order, text must match exactly, and null is returned when nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void toastAndMarqueeShowOverTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        // Robolectric runs a whole animation in one frame: fade in, show, fade out
        IxriZaToast.showToast(activity, "<b>Saved</b>", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is searched for as Saved because the bold tags are expected to be rendered as
        // styling rather than shown as text.
        TextView toast = findText(decor, "Saved");
        assertNotNull(toast);
        assertTrue(toast.isAttachedToWindow());
        // Alpha 0 and a GONE parent show the toast has already faded out, although it is still
        // attached to the window.
        assertEquals(0f, toast.getAlpha(), 0);
        assertEquals(View.GONE, ((View) toast.getParent()).getVisibility());

        IxriZaMarquee.setMarqueeConfig(activity, 60, 1, 0, 0, 10);
        IxriZaMarquee.showMarquee();
        shadowOf(Looper.getMainLooper()).idle();
        // The marquee view is found by resource name through getIdentifier. Its grandparent is the
        // banner whose visibility the test checks.
        MarqueeView marquee = decor.findViewById(activity.getResources().getIdentifier("marquee", "id", activity.getPackageName()));
        View banner = (View) marquee.getParent().getParent();
        assertEquals("nothing queued: stays hidden", View.GONE, banner.getVisibility());

        // each message twice (repeat count 1), scrolled in order; the banner goes 10 s after the last
        IxriZaMarquee.addMarqueeMessages(Arrays.asList("Server opens at 10:00", "Double XP"));
        IxriZaMarquee.showMarquee();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(findText(marquee, "Double XP"));
        // With both messages taken for scrolling, the content list is already empty while Double
        // XP is on screen.
        assertEquals(0, marquee.getContentList().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, banner.getVisibility());

        IxriZaMarquee.addMarqueeMessages(Arrays.asList("Maintenance"));
        IxriZaMarquee.clearMarqueeMessages();
        IxriZaMarquee.showMarquee();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after adding leaves nothing for showMarquee to display, so the banner stays
        // hidden.
        assertEquals("cleared before showing", View.GONE, banner.getVisibility());
    }

    @Test
    public void marqueeShownAgainDuringTheIntervalSkipsNoMessage() {
        // Pausing the choreographer makes frames follow the looper clock instead of running a
        // whole animation at once, so the 5 s interval between messages can be observed.
        ShadowChoreographer.setPaused(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaMarquee.setMarqueeConfig(activity, 60, 0, 0, 5, 10);
        IxriZaMarquee.addMarqueeMessages(Arrays.asList("First", "Second", "Third"));
        IxriZaMarquee.showMarquee();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MarqueeView marquee = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("marquee", "id", activity.getPackageName()));
        // "First" scrolls by, then "Second" waits out the 5 s interval
        for (int i = 0; i < 100 && findText(marquee, "Second") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(findText(marquee, "Second"));

        // the game shows the marquee again meanwhile: "Second" is still the one to scroll
        IxriZaMarquee.showMarquee();
        // One more second after showing again. Second must still be displayed and only Third left
        // queued, so the list size is 1.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(findText(marquee, "Second"));
        assertEquals(1, marquee.getContentList().size());
    }

    @Test
    public void toastShowsOverARecreatedGameActivity() {
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaToast.showToast(first, "Saved", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A second activity is built after the first, and the next toast must attach to the new
        // activity's window.
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaToast.showToast(second, "Loaded", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(second.getWindow().getDecorView(), "Loaded"));
    }
}
