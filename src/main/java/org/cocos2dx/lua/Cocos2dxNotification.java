/*
 * Builds and posts one local notification that opens the app's main activity when tapped. It reads
 * the channel id and name from string resources and picks a small icon by resource name according
 * to OS level. On Android 8 and later it creates the channel first, then wraps an intent in a
 * one-shot pending intent keyed by notify_id. The notification is posted with default sound,
 * vibration and lights.
 */
package org.cocos2dx.lua;

import and.onemt.pp.en.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Cocos2dxNotification {

	public static void doNotify(
			Context tContext,
			String packName,
			String title,
			String body,
			String body_sub,
			int notify_id) {

		String channelId = tContext.getString(R.string.sdk_push_notification_channel_id);
		String channelName = tContext.getString(R.string.sdk_push_notification_channel_name);
		NotificationManager mNotificationManager = (NotificationManager) tContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(tContext, channelId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// getIdentifier returns 0 when no drawable has that name.
			mBuilder.setSmallIcon(tContext.getResources().getIdentifier("pw_notification_lollipop", "drawable", tContext.getPackageName()));
		} else {
			mBuilder.setSmallIcon(tContext.getResources().getIdentifier("pw_notification", "drawable", tContext.getPackageName()));
		}
		Bitmap largeIcon = BitmapFactory.decodeResource(tContext.getResources(), R.mipmap.ic_launcher);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(body);
		mBuilder.setSubText(body_sub);
		mBuilder.setAutoCancel(true);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String s = "";
				s = "channelName = " + channelName + " channelId = " + channelId;
				// Creating a channel whose id already exists does not duplicate it, so calling
				// this on every notification is harmless.
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				mNotificationManager.createNotificationChannel(channel);
			}
			
			Intent resultIntent = null;
			// The class is resolved at run time; if it is absent, the catch below logs it and
			// nothing is posted.
			Class mClass = Class.forName("org.cocos2dx.lua.AppActivity");
			resultIntent = new Intent(tContext, mClass);
			// Together with SINGLE_TOP, a running instance of the activity is reused instead of a
			// new one being stacked.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.setPackage(packName);
			PendingIntent resultPendingIntent;
			// Android 12 and later reject pending intents that declare no mutability flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Using notify_id as the request code keeps pending intents for different
				// notifications from replacing one another.
				resultPendingIntent = PendingIntent.getActivity(tContext, notify_id, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				resultPendingIntent = PendingIntent.getActivity(tContext, notify_id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
			}
			mBuilder.setContentIntent(resultPendingIntent);
			Notification tNotification = mBuilder.build();
			// Plain assignment replaces any defaults the builder set before the remaining flags
			// are added.
			tNotification.defaults = Notification.DEFAULT_SOUND;
			tNotification.defaults |= Notification.DEFAULT_VIBRATE;
			tNotification.defaults |= Notification.DEFAULT_LIGHTS;
			// Posting again with the same notify_id replaces the notification already shown.
			mNotificationManager.notify(notify_id, tNotification);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
