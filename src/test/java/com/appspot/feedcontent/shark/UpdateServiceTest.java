/*
 * Robolectric tests check that the boot broadcast schedules a repeating wake-up alarm, and what
 * each firing of it does to the stored stats and notifications. The boot helper returns the
 * scheduled alarm. The tick helper fires that alarm's PendingIntent directly and idles, so the
 * handling has run before prefs or notifications are read.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.appspot.feedcontents.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class UpdateServiceTest extends GameScreen {

	private ScheduledAlarm boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Peeking leaves the alarm scheduled, so the same alarm can be fired again and again by
		// tick.
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	private void tick(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idle();
	}

	@Test
	public void onBootEachAlarmLowersTheStatsByOneNotBelowZero() throws Exception {
		// Stats go in as health, hunger and dirt; one tick gives 50→49, 1→0 and 0→0, and a second
		// gives 49→48 with hunger held at 0.
		stats(50, 1, 0);
		ScheduledAlarm alarm = boot();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Four minutes: 4 × 60 × 1000 = 240000 ms between firings.
		assertEquals(4 * 60 * 1000, alarm.interval);
		tick(alarm);
		assertEquals(49, prefs.getInt("Health", -1));
		assertEquals(0, prefs.getInt("Hunger", -1));
		assertEquals(0, prefs.getInt("Dirty", -1));
		tick(alarm);
		assertEquals(48, prefs.getInt("Health", -1));
		assertEquals(0, prefs.getInt("Hunger", -1));
	}

	@Test
	public void aLowStatSometimesPostsANotificationThatOpensTheApp() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ScheduledAlarm alarm = boot();
		stats(100, 100, 100);
		// With every stat full, twenty firings post no notification.
		for (int i = 0; i < 20; i++) {
			tick(alarm);
		}
		assertEquals(0, shadowOf(notifications).size());
		stats(100, 100, 9);
		// A notification may take several firings, so the loop fires until one appears or 200
		// firings have passed.
		for (int i = 0; i < 200 && shadowOf(notifications).size() == 0; i++) {
			tick(alarm);
		}
		Notification notification = shadowOf(notifications).getNotification(UpdateService.NOTIFICATION_ID);
		assertNotNull(notification);
		assertEquals(app.getString(R.string.notifTicker), notification.tickerText);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The firings that led to the notification have also lowered dirt below its start of 9.
		assertTrue(prefs.getInt("Dirty", -1) < 9);
	}
}
