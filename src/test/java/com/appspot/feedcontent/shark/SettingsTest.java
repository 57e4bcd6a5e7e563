/*
 * Checks that the settings screen's three checkboxes store their keys in the default preferences
 * and that the game obeys them when it resumes. An arrow tap first vibrates for 30 ms. The game is
 * paused while the settings activity clears sound, vibration and shake. After it resumes, the same
 * kind of tap plays no button sound and does not vibrate.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.appspot.feedcontents.LiveWallpaperSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends GameScreen {

	/**
	 * Clicks the row whose preference has the key, as a user would; a missing key fails the test.
	 */
	private static void click(LiveWallpaperSettings settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference preference = (Preference) list.getAdapter().getItem(i);
			if (key.equals(preference.getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	@Test
	public void theCheckBoxesStoreTheSettingsThatTheStageReadsAtOnce() {
		open();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		tap(RIGHT);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		// The game is paused while the settings screen is on top and resumed after it finishes, as
		// when a user returns.
		controller.pause();
		LiveWallpaperSettings settings = Robolectric.setupActivity(LiveWallpaperSettings.class);
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("sound_enabled");
		assertTrue(sound.isChecked());
		assertEquals(app.getString(R.string.sound_enabled), sound.getTitle());
		click(settings, "sound_enabled");
		click(settings, "vibration_enabled");
		click(settings, "shake_enabled");
		assertFalse(prefs.getBoolean("sound_enabled", true));
		assertFalse(prefs.getBoolean("vibration_enabled", true));
		assertFalse(prefs.getBoolean("shake_enabled", true));
		settings.finish();
		controller.resume();

		// The earlier plays and vibration are cleared, so only the tap below is judged.
		shadowOf(soundPool()).clearPlayed();
		shadowOf(vibrator).reset();
		tap(LEFT);
		assertFalse(played(R.raw.button));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}
}
