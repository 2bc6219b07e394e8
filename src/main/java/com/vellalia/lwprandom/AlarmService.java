/*
 * Schedules a roughly daily wake-up alarm and, on each fire, posts one notification that opens
 * MainActivity until a stored count reaches UIApplication.NUM_OF_NOTIFICATIONS, then cancels the
 * alarm. An instance built with a Context calls startAlarm. For each fire, the system builds the
 * receiver through the no-argument constructor and calls onReceive. Scheduling and cancelling both
 * go through alarmIntent, so they name the same PendingIntent.
 */
package com.vellalia.lwprandom;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The first-run reminder: a daily alarm whose every fire posts one notification, until
 * UIApplication.NUM_OF_NOTIFICATIONS have been posted; then the alarm is cancelled.
 */
public class AlarmService extends BroadcastReceiver
{
	/**
	 * Set only by the one-argument constructor; startAlarm needs it, while onReceive uses its own
	 * argument.
	 */
	private Context context;

	public AlarmService() {}

	public AlarmService(Context context)
	{
		this.context = context;
	}

	public void startAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first fire comes one day after the call, and the inexact repeat lets the system
		// shift later fires. Scheduling again with an equal PendingIntent replaces the earlier
		// alarm.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent(context));
	}

	private static PendingIntent alarmIntent(Context context)
	{
		// Request code 0 and the same explicit intent give an equal PendingIntent on every call,
		// which is what lets the cancel in onReceive match the alarm that startAlarm set.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The count is kept in the preferences, so that it survives the process.
		SharedPreferences prefs = context.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		UIApplication.fire_counter = prefs.getInt("fire_counter", 0);
		// With a limit of 5, the fires that read 0 to 4 post notifications with ids 0 to 4, and
		// the fire that stores 5 also cancels below.
		if (UIApplication.fire_counter < UIApplication.NUM_OF_NOTIFICATIONS)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				manager.createNotificationChannel(new NotificationChannel("reminders",
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, "reminders");
			} else
				builder = new Notification.Builder(context);
			PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Using the count as the id keeps each notification separate instead of replacing the
			// last one.
			manager.notify(UIApplication.fire_counter, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.notification_text))
					.setContentIntent(open).setAutoCancel(true).build());
			UIApplication.fire_counter++;
			prefs.edit().putInt("fire_counter", UIApplication.fire_counter).apply();
		}
		// Checked again after the increment, so the fire that reaches the limit also cancels the
		// alarm.
		if (UIApplication.fire_counter >= UIApplication.NUM_OF_NOTIFICATIONS)
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
	}
}
