/*
 * Stand-in for a library the IM calls under an obfuscated name (k.a.a.a.c.a(app), "ContextInitializer")
 * before it starts: nothing else in the code shows what it is, so it does nothing here.
 */
package k.a.a.a;

import android.app.Application;

public class c {
    public static void a(Application application) {
    }
}
