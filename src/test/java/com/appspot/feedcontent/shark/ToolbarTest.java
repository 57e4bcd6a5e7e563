/*
 * Robolectric tests drive the main activity's close and menu buttons, the toolbar's page buttons,
 * the offer-wall web view, the back key, the rating dialog across several starts, and the redirect
 * extra. Small helpers find views, click toolbar children by index and send key presses, each
 * idling where needed so posted work has run before the asserts. The restart helper dismisses any
 * showing rating dialog, ends the process and opens the app again. The rating tests chain these
 * restarts to count starts.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.appspot.feedcontents.LiveWallpaperSettings;
import com.appspot.feedcontents.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ToolbarTest extends GameScreen {

	/**
	 * The store page that both the toolbar's rate button and the rating dialog's rate button are
	 * expected to open.
	 */
	private static final String MARKET_PAGE = "market://details?id=com.appspot.feedcontent.shark";

	private View toolbar() {
		return activity.findViewById(R.id.toolbar);
	}

	private View webView() {
		return activity.findViewById(R.id.webview);
	}

	private View menuButton() {
		// The menu button is the first ImageButton among the toolbar's siblings, so adding an
		// earlier ImageButton to that parent would change which view these tests press; null comes
		// back if there is none.
		ViewGroup root = (ViewGroup) toolbar().getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ImageButton) {
				return root.getChildAt(i);
			}
		}
		return null;
	}

	/** The toolbar's buttons: close, rate, share, social page, offer wall, settings. */
	private void click(int button) {
		((ViewGroup) activity.findViewById(R.id.toolbar1)).getChildAt(button).performClick();
	}

	private void press(int keyCode) {
		// A full down-then-up pair is sent, and the idle afterwards lets any work the key posts
		// run before the caller asserts.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	@Test
	public void theMenuShowsTheToolbarAndTheOfferWallAndCloseOrBackHideIt() {
		open();
		// Closing first gives the known start for the rest of the test: toolbar gone, menu button
		// visible.
		click(0);
		assertEquals(View.GONE, toolbar().getVisibility());
		assertEquals(View.VISIBLE, menuButton().getVisibility());
		menuButton().performClick();
		assertEquals(View.VISIBLE, toolbar().getVisibility());
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.GONE, menuButton().getVisibility());
		// Back while the toolbar shows only hides it, so the activity must not be finishing.
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, toolbar().getVisibility());
		assertFalse(activity.isFinishing());
		activity.openOptionsMenu();
		// The idle lets the menu-open work run before the toolbar's visibility is read.
		idle();
		assertEquals(View.VISIBLE, toolbar().getVisibility());
		// The user closes the menu.
		activity.onOptionsMenuClosed(null);
		assertEquals(View.GONE, toolbar().getVisibility());
		assertEquals(View.VISIBLE, menuButton().getVisibility());
	}

	@Test
	public void theToolbarButtonsOpenTheirPages() {
		open();
		click(1);
		// Each getNextStartedActivity call takes one intent off the queue, so every click below is
		// checked against its own intent, in order.
		assertEquals(MARKET_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
		click(2);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share goes through a chooser, so the real share intent sits inside the chooser's
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.appspot.feedcontent.shark",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(3);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		click(4);
		assertEquals(View.VISIBLE, webView().getVisibility());
		click(5);
		assertEquals(LiveWallpaperSettings.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMarketLinkOnTheOfferWallOpensTheStore() {
		open();
		WebView view = (WebView) webView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A market link is taken over by the client, returning true, and is started as an activity
		// with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.offer"));
		assertEquals("market://details?id=com.example.offer", shadowOf(app).getNextStartedActivity().getDataString());
		// Any other link returns false and starts nothing, so the web view loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://offerwall.example/more"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The rating dialog, if this start shows it. */
	private Dialog ratingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only while it is showing and has the rate button, so any other latest
		// dialog gives null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rating_ratebtn) != null ? dialog : null;
	}

	private void restart() {
		// The dialog is dismissed before the process ends, so it cannot stay the latest showing
		// dialog on the next start.
		Dialog shown = ratingDialog();
		if (shown != null) {
			shown.dismiss();
		}
		endProcess();
		open();
	}

	@Test
	public void theRatingDialogAsksOnTheThirdStartAndRateOpensTheMarket() {
		open();
		assertNull(ratingDialog());
		restart();
		// Starts one and two show no dialog; the second restart below is the third start, where it
		// appears.
		assertNull(ratingDialog());
		restart();
		ratingDialog().findViewById(R.id.rating_ratebtn).performClick();
		assertEquals(MARKET_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(ratingDialog());
		// Once the user has rated, the dialog does not come back on the next three starts.
		for (int i = 0; i < 3; i++) {
			restart();
			assertNull(ratingDialog());
		}
	}

	@Test
	public void remindMeLaterAsksAgainAndNoThanksStopsTheAsking() {
		open();
		restart();
		restart();
		// Remind-later on start three: starts four and five stay quiet, and it asks again on start
		// six.
		ratingDialog().findViewById(R.id.rating_remindbtn).performClick();
		restart();
		assertNull(ratingDialog());
		restart();
		assertNull(ratingDialog());
		restart();
		ratingDialog().findViewById(R.id.rating_nothanksbtn).performClick();
		// No-thanks starts no activity, and the loop then checks it never asks again.
		assertNull(shadowOf(app).getNextStartedActivity());
		for (int i = 0; i < 3; i++) {
			restart();
			assertNull(ratingDialog());
		}
	}

	@Test
	public void backWithNoToolbarShowsTheAdOnceThenExits() {
		open();
		press(KeyEvent.KEYCODE_BACK);
		// With the stub ad SDK, the ad is reported displayed and then hidden at once, so the first
		// back only shows it and does not finish the activity.
		assertFalse(activity.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theRedirectIsStoredAndAnInstalledSkinShows() {
		installSkin();
		open(new Intent(app, MainActivity.class).putExtra("com.appspot.feedcontent.shark.redirected", true));
		assertTrue(prefs.getBoolean("redirected", false));
		frames(2);
		// While redirected, the plain icon is drawn at this point even though a skin is installed.
		assertEquals(iconColor(R.drawable.icon), screen.getPixel(42, 164));
		endProcess();
		open();
		// A start without the extra reads the flag as false even with a default of true, and the
		// skin then shows at the same point.
		assertFalse(prefs.getBoolean("redirected", true));
		frames(2);
		assertEquals(iconColor(R.drawable.skin), screen.getPixel(42, 164));
	}
}
