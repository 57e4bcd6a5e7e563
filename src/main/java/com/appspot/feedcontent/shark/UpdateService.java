/*
 * Runs a pet-decay tick on each alarm and schedules that alarm after boot. On boot it sets an
 * inexact repeating alarm that broadcasts back to this receiver. Any other broadcast lowers
 * health, dirty and hunger by one, unless the pet sleeps. If any stat is low, it sometimes posts a
 * notification. The preference keys are the ones PetState reads and writes.
 */
package com.appspot.feedcontent.shark;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.appspot.feedcontents.MainActivity;

import java.util.Random;

public class UpdateService extends BroadcastReceiver {
	/**
	 * Four minutes in milliseconds: 4 * 60 * 1000 = 240000.
	 */
	public static final long ALARM_INTERVAL = 4 * 60 * 1000;
	
	/**
	 * Renaming a key leaves values already stored under the old key unread.
	 */
	public static final String PET_NAME = "PetName";
	public static final String DIRTY = "Dirty";
	public static final String HUNGER = "Hunger";
	public static final String ENERGY = "Energy";
	public static final String HEALTH = "Health";
	public static final String ASLEEP = "Sleeps";
	
	public static final int NOTIFICATION_ID = 1;
	
	private Random random = new Random();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot broadcast schedules; every other intent, including the alarm itself, runs
		// one decay tick.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Intent serviceIntent = new Intent(context.getApplicationContext(), UpdateService.class);
			// An equal intent with request code 0 matches the earlier PendingIntent, so a second
			// boot replaces the alarm rather than adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), ALARM_INTERVAL, pendingIntent);
		}
		else
		{
		
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			final Editor editor = preferences.edit();
			
			if (!preferences.getBoolean(ASLEEP, false))
			{
					// A missing key starts from 50 and stores 49; a stored 0 gives max(-1, 0) = 0,
					// so stats never go negative.
					int health = Math.max(preferences.getInt(HEALTH, 50) - 1, 0);
					editor.putInt(HEALTH, health);
					int dirty = Math.max(preferences.getInt(DIRTY, 50) - 1, 0);
					editor.putInt(DIRTY, dirty);
					int hunger = Math.max(preferences.getInt(HUNGER, 50) - 1, 0);
					editor.putInt(HUNGER, hunger);
					editor.commit();
					// nextInt(5) == 0 gives a one in five chance per tick, so a low stat does not
					// notify every four minutes.
					if ((hunger < 10 || dirty < 10 || health < 10) && random.nextInt(5) == 0)
					{
						NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
												
						Intent startApp = new Intent(context.getApplicationContext(), MainActivity.class);
						startApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  startApp, 0);
						
						Notification notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.notifTicker), System.currentTimeMillis());
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
						// The sound is a raw resource addressed by its id in an android.resource
						// URI.
						notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bubble_sound);
						notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.notifDescription), pendingIntent);
						notificationManager.notify(NOTIFICATION_ID, notification);
				}
			}
		}		

	}

}
