/*
 * Shows local notifications after a delay on the main thread; each one carries the launch intent
 * with the push id and JSON content as extras. When the game activity resumes with such an intent,
 * deliver hands the content to the module callback, then to IxriZaPush, then to
 * SupportActionRouter. The delivered field makes sure each intent is handed on only once.
 */
package com.ixriza.sdk.push;

import and.onemt.pp.en.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.service.provider.LocalPushProviderService;
import com.ixriza.sdk.social.push.SupportActionRouter;

import java.util.Map;
import java.util.Objects;

/**
 * Local notifications: shown when due; opening one brings the game up with the push's id and
 * content, which reach the module that sent it and the game (IxriZaPush)
 */
public class LocalPushService implements LocalPushProviderService {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private LocalPushHandleCallback localCallback;
    /** the intent whose push was last handed on: a push is delivered once, however often the game resumes */
    private Intent delivered;

    @Override
    public void sendPushMessage(final int id, final Map<String, Object> content, Map<String, Object> data, SendCallback callback) {
        Object fireDate = data == null ? null : data.get("fireDate");
        // The delay comes from fireDate, for example now + 60000 gives 60000 ms; a past date, a
        // missing fireDate or a non-number gives 0, which shows the notification at once.
        long delay = fireDate instanceof Number ? Math.max(0, ((Number) fireDate).longValue() - System.currentTimeMillis()) : 0;
        handler.postDelayed(() -> show(id, content), delay);
        if (callback != null) {
            // The callback reports success once the notification is scheduled, before it is shown.
            callback.onComplete(0, "ok");
        }
    }

    private void show(int id, Map<String, Object> content) {
        Context context = IxriZaCore.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.sdk_push_notification_channel_id);
        // Notification channels exist from Android O onward, and creating one with an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.sdk_push_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The id is stored as a string because IxriZaPush.handleIntent reads it with
        // getStringExtra.
        open.putExtra(IxriZaPush.EXTRA_MESSAGE_ID, String.valueOf(id));
        open.putExtra(IxriZaPush.EXTRA_CONTENT, GSON.toJson(content));
        // Using the id as the request code gives each notification its own PendingIntent; a
        // repeated id reuses it, and FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(Objects.toString(content.get("title"), ""))
                .setContentText(Objects.toString(content.get("body"), ""))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // Notifying with an id that is already shown replaces that notification.
        manager.notify(id, notification);
    }

    @Override
    public void registerDidReceiveLocalMessageCallback(LocalPushHandleCallback callback) {
        localCallback = callback;
    }

    /**
     * a push the player opened, if the intent carries one: to the sending module, then to the game;
     * one naming a support action (type, a PushActionType, with its payload) goes to SupportActionRouter
     */
    void deliver(Intent intent, int appStatus) {
        // The identity check stops the same intent from being handed on again each time the game
        // resumes.
        if (intent == null || intent == delivered || !intent.hasExtra(IxriZaPush.EXTRA_MESSAGE_ID)) {
            return;
        }
        delivered = intent;
        // The content text is read before IxriZaPush.handleIntent removes the extras, so the later
        // routing still has it.
        String text = intent.getStringExtra(IxriZaPush.EXTRA_CONTENT);
        // Gson returns null for missing text, which the null checks below handle; JSON numbers
        // come back as Double.
        Map<String, Object> content = GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        Object extras = content == null ? null : content.get("extras");
        // The module callback runs only when content has an "extras" map.
        if (localCallback != null && extras instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) extras;
            localCallback.onHandlePush(appStatus, params);
        }
        IxriZaPush.handleIntent(intent);
        Object type = content == null ? null : content.get("type");
        if (type instanceof String) {
            // The whole content JSON is passed as the action's payload.
            SupportActionRouter.routeSupportAction((String) type, text);
        }
    }
}
