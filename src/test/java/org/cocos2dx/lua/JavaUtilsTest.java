/*
 * Calls the static helpers the Lua game uses, with an AppActivity built before each test and the
 * shadow NotificationManager read back afterwards. passSeconds advances the main looper clock, so
 * due times, cancellations and repeats are checked in simulated seconds. Other tests read
 * manifest-derived values through TargetConfigure and use the clipboard and file helpers.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The engine-side statics the Lua game calls, from the game's activity */
@RunWith(RobolectricTestRunner.class)
public class JavaUtilsTest {
    private AppActivity activity;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void targetConfigureReadsTheManifestChannel() {
        assertEquals("googleplay", TargetConfigure.getChannel());
        assertEquals("pp", TargetConfigure.getAppChannel());
        assertTrue(TargetConfigure.isBeta());
        assertFalse(TargetConfigure.isUseObb());
        assertEquals(1, TargetConfigure.getBuildVersion());
        assertEquals(activity.getPackageName(), TargetConfigure.getPackageName());
    }

    @Test
    public void localNotificationShowsWhenDueAndIsRemoved() {
        // The delay is passed as a string of seconds and 3 is the notification id. The last
        // argument is the repeat interval, 0 here.
        JavaUtils.addNotify("daily", "Your troops are ready", "60", 3, 0);
        // At 59 s nothing is posted yet, and one more second reaches the 60 s due time.
        passSeconds(59);
        assertEquals(0, shadowOf(notifications).size());
        passSeconds(1);
        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        // No title is passed, so the title is expected to come from the app_name_en string.
        assertEquals(activity.getString(and.onemt.pp.en.R.string.app_name_en), shown.extras.getString(Notification.EXTRA_TITLE));

        JavaUtils.removeNotify(3);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void eachNotificationOpensTheGameAfterAnotherWasTapped() throws Exception {
        JavaUtils.addNotify("a", "first", "1", 1, 0);
        JavaUtils.addNotify("b", "second", "1", 2, 0);
        passSeconds(1);
        // Passes as long as sending both content intents in turn throws nothing.
        shadowOf(notifications).getNotification(1).contentIntent.send();
        shadowOf(notifications).getNotification(2).contentIntent.send();
    }

    @Test
    public void cancelledNotificationsNeverShow() {
        JavaUtils.addNotify("a", "first", "10", 1, 0);
        JavaUtils.addNotify("b", "second", "10", 2, 0);
        // Cancelling before the due time keeps both notifications from ever posting, even 20 s
        // later.
        JavaUtils.removeAllServerAndClientNotify();
        passSeconds(20);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void repeatingNotificationComesBackEachInterval() {
        // The repeat interval is in milliseconds, so 60_000 is 60 s. After the first post is
        // cancelled, the notification must reappear 60 s later.
        JavaUtils.addNotify("daily", "again", "1", 5, 60_000);
        passSeconds(1);
        notifications.cancel(5);
        passSeconds(60);
        assertEquals("again", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void copyAndFiles() throws Exception {
        JavaUtils.copy("gift code 42");
        // The copy is only visible after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File dir = new File(JavaUtils.getExternalStorageDirectory(), "patch");
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "sub/a.lua").createNewFile());
        // A directory yields no MD5, so null is expected.
        assertNull(JavaUtils.getFileMD5(dir));
        // deleteDir must remove the directory together with its nested subfolder and file.
        JavaUtils.deleteDir(dir.getPath());
        assertFalse(dir.exists());
    }
}
