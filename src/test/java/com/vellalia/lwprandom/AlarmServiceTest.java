/*
 * Checks three things: a first launch of MainActivity schedules exactly one alarm, firing that
 * alarm posts no more than NUM_OF_NOTIFICATIONS notifications and then removes it, and a later
 * launch schedules none.
 */
package com.vellalia.lwprandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest
{
	@Test
	public void firstLaunchAlarmPostsAtMostTheSetNumberOfNotifications() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Sending the stored PendingIntent delivers the broadcast at once instead of waiting a
		// day.
		PendingIntent alarm = alarms.getNextScheduledAlarm().operation;
		// Fires one time more than the limit: with a limit of 5, the expected counts are 1, 2, 3,
		// 4, 5 and 5.
		for (int fire = 1; fire <= UIApplication.NUM_OF_NOTIFICATIONS + 1; fire++)
		{
			alarm.send();
			// Runs the delivered broadcast on the paused main looper, so onReceive has finished
			// before the notifications are counted.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Math.min(fire, UIApplication.NUM_OF_NOTIFICATIONS), notifications.size());
		}
		assertNull(alarms.getNextScheduledAlarm());
		// A later launch is not a first run: no new alarm.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(alarms.getNextScheduledAlarm());
	}
}
