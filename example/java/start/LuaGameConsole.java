package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.ShadowCocos2dxBitmap;
import org.cocos2dx.lua.AppActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.startup.InitializationProvider;

import com.ixriza.im.client.ClientService;

import standin.StandInServer;

/**
 * The start: plays the Lua game's part. Under Robolectric (the device) it starts the game's activity,
 * then reads commands from standard input and prints what comes back:
 * <pre>
 *   IxriZaToolKitLuaBridge.lua_getTotalMemory {}   a bridge call: {"name","session","args"} to the static
 *                                                  method (class in com.ixriza.sdk.lua or fully named)
 *   java org.cocos2dx.lua.JavaUtils.addNotify ["daily","Ready","5",3,0]   a static Java call ("@activity": the game's)
 *   screen | tap ID (or a text it shows, or a posted notification's) | longpress ID (or a text) | type ID TEXT | back
 *   shot FILE.png | wait MS | background | foreground (the player leaves the game and comes back)
 * </pre>
 * Every Lua global function the SDK calls on the engine prints as "lua: FUNCTION VALUE"; activities started,
 * notifications posted and text bitmaps handed to the engine print as "started: ...", "notification: ..." and
 * "engine: ...". The device is a phone held in landscape, as the game runs. The stand-in server runs in-process on its
 * default port.
 */
public class LuaGameConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowCocos2dxBitmap.class, instrumentedPackages = "org.cocos2dx.lib", qualifiers = "w731dp-h411dp-land-xhdpi")
    public static class Session {
        private int session;
        private Object last;
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
        private Activity activity;
        private ActivityController<AppActivity> game;

        @Test
        public void play() throws Exception {
            Cocos2dxLuaJavaBridge.listener = (function, value) -> System.out.println("lua: " + function + " " + value);
            ShadowCocos2dxBitmap.listener = (call, width, height, json) ->
                    System.out.println("engine: " + call + " " + width + "x" + height + (json == null ? "" : " " + json));
            StandInServer.start(StandInServer.DEFAULT_PORT);
            Cocos2dxBitmap.setContext(RuntimeEnvironment.getApplication());
            deviceMemoryOfThisMachine();
            deviceStorageOfThisMachine();
            imClientServiceOnBind();
            // the device creates the app's declared content providers: AndroidX start-up (the process lifecycle)
            Robolectric.setupContentProvider(InitializationProvider.class, "and.onemt.pp.en.androidx-startup");
            game = Robolectric.buildActivity(AppActivity.class).setup();
            activity = game.get();
            System.out.println("started " + activity.getClass().getName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(line);
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                }
                idle(0);
                printWhatTheDeviceShows();
                System.out.flush();
            }
        }

        /** activities started (the app's own are launched, finished ones closed) and notifications posted */
        private void printWhatTheDeviceShows() throws ClassNotFoundException {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started.toUri(0));
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup());
                }
            }
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> screen = it.next();
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    it.remove();
                }
            }
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (notificationsSeen.add(notification)) {
                    System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                            + " | " + notification.extras.get(Notification.EXTRA_TEXT));
                }
            }
        }

        /** the device's memory figures are this machine's (/proc/meminfo) */
        private void deviceMemoryOfThisMachine() throws Exception {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            for (String row : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                String[] cells = row.split("\\s+");
                if (cells[0].equals("MemTotal:")) {
                    info.totalMem = Long.parseLong(cells[1]) * 1024;
                } else if (cells[0].equals("MemAvailable:")) {
                    info.availMem = Long.parseLong(cells[1]) * 1024;
                }
            }
            ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(manager).setMemoryInfo(info);
        }

        /** the device's shared storage is mounted, with this machine's disk figures */
        /** the device runs the IM's declared client service when the IM binds it */
    private void imClientServiceOnBind() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClientService.class),
                new ComponentName(app, ClientService.class), Robolectric.setupService(ClientService.class).onBind(null));
    }

    private void deviceStorageOfThisMachine() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File disk = new File(".");
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                    (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }

        private void run(String line) throws Exception {
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "screen":
                    for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                        print(root, "");
                    }
                    break;
                case "tap":
                    if (openNotification(line.substring(4).trim())) {
                        break;
                    }
                    press(find(line.substring(4).trim()), false);
                    break;
                case "longpress":
                    press(find(line.substring(9).trim()), true);
                    break;
                case "type":
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    View top = topWindow();
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "shot":
                    View view = topWindow();
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                            Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(words[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("saved " + words[1]);
                    break;
                case "background":
                    // the player leaves the game (home key): its activity pauses and stops
                    game.pause().stop();
                    break;
                case "foreground":
                    game.restart().resume();
                    break;
                case "wait":
                    idle(Long.parseLong(words[1]));
                    break;
                case "java":
                    callJava(words[1], words.length > 2 ? new JSONArray(words[2]) : new JSONArray());
                    break;
                default:
                    call(words[0], words.length > 1 ? line.substring(words[0].length()).trim() : "{}");
            }
        }

        /**
         * a posted notification with this title or text is opened: its content intent is sent (one for the
         * running game, a singleTask activity, brings it up with the intent), and it goes when it auto-cancels
         */
        private boolean openNotification(String text) throws Exception {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                Notification notification = posted.getNotification();
                if (!text.equals(String.valueOf(notification.extras.get(Notification.EXTRA_TEXT)))
                        && !text.equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                    continue;
                }
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                Intent open = shadowOf(notification.contentIntent).getSavedIntent();
                if (open.getComponent() != null && open.getComponent().getClassName().equals(activity.getClass().getName())) {
                    game.pause().newIntent(open).resume();
                } else {
                    notification.contentIntent.send();
                }
                return true;
            }
            return false;
        }

        /**
         * a touch (or a long one, then lifted) as the device gives it: to the view, or the nearest one around it that
         * takes it; an item of a list, grid or menu is picked in its list
         */
        private void press(View view, boolean longPress) {
            while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    if (longPress) {
                        list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                        // then the finger lifts: the list's own touch handling sees the gesture end
                        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    } else {
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    }
                    return;
                }
                view = (View) view.getParent();
            }
            if (longPress) {
                view.performLongClick();
            } else {
                view.performClick();
            }
        }

        /** the text of the list, grid or menu item that view shows (a file by its name), null when it shows none */
        private static String itemText(View view) {
            if (!(view.getParent() instanceof AdapterView)) {
                return null;
            }
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            Object item = list.getItemAtPosition(list.getPositionForView(view));
            return item instanceof File ? ((File) item).getName() : item == null ? null : item.toString();
        }

        /** Class.method ARGS: a static bridge call with a Lua request around ARGS */
        private void call(String target, String args) throws Exception {
            int dot = target.lastIndexOf('.');
            String className = target.substring(0, dot);
            if (!className.contains(".")) {
                className = "com.ixriza.sdk.lua." + className;
            }
            Method method = Class.forName(className).getMethod(target.substring(dot + 1), String.class);
            JSONObject request = new JSONObject();
            request.put("name", target.substring(dot + 1));
            request.put("session", String.valueOf(++session));
            request.put("args", args);
            System.out.println("= " + method.invoke(null, request.toString()));
        }

        /**
     * java Class.method [ARGS]: a static Java call (java @last.method [ARGS]: a call on what the last one
     * returned), ARGS a JSON array converted to the parameter types (objects through Gson); "@activity"
     * stands for the game's activity, "@callback" for a listener that prints each call it gets; a string
     * for an object built from one (e.g. AdPreloadInfo("unit")) builds it
     */
        private void callJava(String target, JSONArray args) throws Exception {
            int dot = target.lastIndexOf('.');
            Object receiver = target.startsWith("@last.") ? last : null;
            Class<?> type = receiver != null ? receiver.getClass() : Class.forName(target.substring(0, dot));
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(target.substring(dot + 1)) || method.getParameterCount() != args.length()) {
                    continue;
                }
                Object[] values = new Object[args.length()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i], method.getGenericParameterTypes()[i]);
                }
                method.setAccessible(true);
                last = method.invoke(receiver, values);
                System.out.println("= " + readable(last));
                return;
            }
            throw new NoSuchMethodException(target + " with " + args.length() + " arguments");
        }

        /** the arguments as text */
        private String readable(Object[] params) {
            List<String> texts = new ArrayList<>();
            for (Object param : params) {
                texts.add(readable(param));
            }
            return texts.toString();
        }

        /** a value as text: an object without a text of its own as JSON (its own text when it has no JSON form) */
        private String readable(Object value) {
            boolean plain = value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof org.json.JSONArray;
            try {
                return plain ? String.valueOf(value) : new Gson().toJson(value);
            } catch (RuntimeException e) {
                return String.valueOf(value);
            }
        }

        private Object convert(Object arg, Class<?> type, java.lang.reflect.Type generic) {
            if ("@activity".equals(arg)) {
                return activity;
            } else if ("@callback".equals(arg)) {
                return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, params) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "@callback" : method.getName().equals("hashCode") ? 0 : proxy == params[0];
                    }
                    System.out.println("callback: " + method.getName() + (params == null ? "()" : readable(params)));
                    return null;
                });
            } else if (arg == JSONObject.NULL) {
                return null;
            } else if (type == byte[].class) {
                return arg.toString().getBytes(StandardCharsets.UTF_8);
            } else if (type == String.class) {
                return arg.toString();
            } else if (arg instanceof JSONArray && type == List.class && generic instanceof ParameterizedType) {
                java.lang.reflect.Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) arg).length(); i++) {
                    list.add(convert(((JSONArray) arg).opt(i), (Class<?>) element, element));
                }
                return list;
            } else if (arg instanceof String) {
                try {
                    return type.getConstructor(String.class).newInstance(arg);
                } catch (ReflectiveOperationException noSuchConstructor) {
                    // a JSON value below
                }
            }
            return new Gson().fromJson(arg instanceof String ? JSONObject.quote((String) arg) : arg.toString(), generic);
        }

        /** runs the main looper's due work, and lets background threads and delayed work run for ms */
        private void idle(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (ms > 0) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
            } while (System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        private View topWindow() {
            List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
            return views.get(views.size() - 1);
        }

        private View find(String idName) {
            List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = views.size() - 1; i >= 0; i--) {
                View found = find(views.get(i), idName);
                if (found != null) {
                    return found;
                }
            }
            throw new IllegalArgumentException("no view with id " + idName);
        }

        /** the shown view with this id name, or else one showing this text (or list item); the one drawn on top first */
        private View find(View view, String idName) {
            if (!view.isShown()) {
                return null;
            }
            if (idName.equals(idName(view)) || (view instanceof TextView && ((TextView) view).getText().toString().equals(idName))
                    || idName.equals(itemText(view))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), idName);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void print(View view, String indent) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            String id = idName(view);
            if (id != null) {
                line.append(" #").append(id);
            }
            if (view instanceof TextView) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof WebView) {
                line.append(" ").append(((WebView) view).getUrl());
            }
            if (itemText(view) != null) {
                line.append(" item \"").append(itemText(view)).append('"');
            }
            line.append(view.isShown() ? " shown" : " hidden");
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) {
                return null;
            }
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                return null;
            }
        }
    }
}
