/*
 * Stand-in for the engine's local-notification alarms: each alarm is kept on the main looper
 * (the process plays the device) and shows its notification through Cocos2dxNotification when
 * due, again every intervalAtMillis if set.
 */
package org.cocos2dx.lua;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cocos2dxAlarmManager {
    /** the key JavaUtils.addNotify writes the notify id under */
    static final String KEY_NOTIFY_ID = "";

    /**
     * Alarms here last only as long as the process. postDelayed on the main looper counts uptime,
     * so a killed process drops them and deep sleep delays them. Alarms set through Android's
     * AlarmManager are kept by the system instead.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> alarms = new HashMap<>();
    private static final Map<Integer, String> tags = new HashMap<>();

    /**
     * @param json ticker, title, text, triggerOffset (seconds from now), intervalAtMillis or tag, packageName
     */
    public static void alarmNotify(final Context context, String json) {
        try {
            final JSONObject data = new JSONObject(json);
            final int id = data.optInt(KEY_NOTIFY_ID);
            final long interval = data.optLong("intervalAtMillis", 0);
            final Context appContext = context.getApplicationContext();
            cancelAlarm(id);
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    Cocos2dxNotification.doNotify(appContext, data.optString("packageName"),
                            data.optString("title"), data.optString("text"), data.optString("ticker"), id);
                    if (interval > 0) {
                        handler.postDelayed(this, interval);
                    } else {
                        alarms.remove(id);
                        tags.remove(id);
                    }
                }
            };
            alarms.put(id, show);
            tags.put(id, data.optString("tag"));
            handler.postDelayed(show, Math.max(0, data.optLong("triggerOffset")) * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotify(Context context, int notifyId) {
        cancelAlarm(notifyId);
        notificationManager(context).cancel(notifyId);
    }

    /** cancels the alarms whose tag is notifyName */
    public static void cancelNotify(Context context, String notifyName) {
        Iterator<Map.Entry<Integer, String>> it = tags.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            if (entry.getValue().equals(notifyName)) {
                handler.removeCallbacks(alarms.remove(entry.getKey()));
                notificationManager(context).cancel(entry.getKey());
                it.remove();
            }
        }
    }

    public static void cancelAllNotify(Context context) {
        for (Runnable alarm : alarms.values()) {
            handler.removeCallbacks(alarm);
        }
        alarms.clear();
        tags.clear();
        notificationManager(context).cancelAll();
    }

    private static void cancelAlarm(int id) {
        Runnable alarm = alarms.remove(id);
        if (alarm != null) {
            handler.removeCallbacks(alarm);
        }
        tags.remove(id);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
