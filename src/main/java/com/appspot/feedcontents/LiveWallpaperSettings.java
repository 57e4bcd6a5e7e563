package com.appspot.feedcontents;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sound, vibration and shake settings, kept in the default preferences that ShakeBase reads.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.livewallpaper_settings);
	}
}
