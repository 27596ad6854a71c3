package com.ixriza.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Lets background threads and the main looper run until a check holds (at most about 10 s) */
public final class Wait {
    public interface Check {
        boolean done() throws Exception;
    }

    public static void until(Check check) throws Exception {
        for (int i = 0; i < 1000 && !check.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(check.done());
    }
}
