/*
 * Counts launches in the default shared preferences and, from the third counted launch on, shows a
 * rating dialog on every check until one of its buttons says otherwise. Rate opens the store at
 * the app's own market URL and No thanks both set the don't-show flag, which stops all later
 * counting and prompting. Remind resets the count to 0, so the prompt comes back three checks
 * later. A dialog closed without a button leaves the count at 3 or more, so the next check shows
 * it again.
 */
package com.appspot.feedcontents;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * Asks for a rating once the app has been opened a few times.
 */
public final class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	/**
	 * Keys in the default shared preferences.
	 */
	private final static String LAUNCH_COUNT = "apprater_launch_count";
	private final static String DONT_SHOW = "apprater_dont_show";

	public static void check(final Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(DONT_SHOW, false)) {
			return;
		}
		// The first check stores 1 and the second 2, both returning below; the third stores 3 and
		// goes on to the dialog.
		int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(LAUNCH_COUNT, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT) {
			return;
		}

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.apprate_dialog);
		// One editor serves all three buttons; each listener commits its own change at once.
		final Editor editor = prefs.edit();
		dialog.findViewById(R.id.rating_ratebtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.openMarket(activity, activity.getString(R.string.ownMarketURL));
				editor.putBoolean(DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rating_remindbtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The next check counts 1 again, so two more checks pass before the dialog
				// returns.
				editor.putInt(LAUNCH_COUNT, 0).commit();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rating_nothanksbtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editor.putBoolean(DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
