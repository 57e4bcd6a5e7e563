/*
 * Robolectric tests draw the live wallpaper into a bitmap through an engine returned by
 * ShowScreen.showWallpaper. A Runnable counts each post as a frame. The wait helper advances the
 * main looper's clock so timed draws run, and the touch helper feeds single ACTION_DOWN events to
 * the engine. The checks cover frame rate, stopping when hidden, the rotated landscape drawing,
 * and which activity a tap starts.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.appspot.feedcontents.LiveWallpaperSettings;
import com.appspot.feedcontents.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class WallpaperTest extends GameScreen {

	private WallpaperService.Engine engine;
	private Bitmap frame;
	/**
	 * The number of times the engine has run the counting Runnable, read as frames drawn.
	 */
	private int posted;

	private void show(int width, int height) throws Exception {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine = ShowScreen.showWallpaper(frame, new Runnable() {
			public void run() {
				posted++;
			}
		});
	}

	private static void wait(int millis) {
		// idleFor moves the looper's fake clock ahead and runs every post that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void theEngineDrawsAbout25FramesASecondWhileVisible() throws Exception {
		show(480, 800);
		// The first 100 ms are skipped; 25 frames a second is one every 40 ms, so one second
		// should add 25, with one frame of slack either way.
		wait(100);
		int before = posted;
		wait(1000);
		assertTrue(posted - before >= 24 && posted - before <= 26);
		assertEquals(Scene.LIVING_ROOM, scene(frame));
		assertEquals(iconColor(R.drawable.settings), frame.getPixel(438, 16));
		// Once hidden, the count must not move over a further second.
		engine.onVisibilityChanged(false);
		before = posted;
		wait(1000);
		assertEquals(before, posted);
	}

	@Test
	public void inLandscapeTheStageIsDrawnRotated() throws Exception {
		show(800, 480);
		wait(200);
		// The settings icon, top right in portrait, stands top left.
		assertEquals(iconColor(R.drawable.settings), frame.getPixel(16, 42));
		assertEquals(Scene.LIVING_ROOM, scene(frame, 640, 120, 760, 360));
	}

	@Test
	public void inPreviewAStatBarOpensTheAppAndSettingsTheSettings() throws Exception {
		show(480, 800);
		wait(100);
		touch(LIFE[0], LIFE[1]);
		// The local intent is named app, so the test's own field is reached through this.app.
		Intent app = shadowOf(this.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
		// The activity is started from a non-activity context, which needs the new-task flag.
		assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		touch(SETTINGS[0], SETTINGS[1]);
		assertEquals(LiveWallpaperSettings.class.getName(),
				shadowOf(this.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inPreviewATapOnTheSharkKeepsTheLivingRoomWhenHungerCallsForTheKitchen() throws Exception {
		// Hunger is set low to 10 so the tap would call for the kitchen, yet the preview must stay
		// in the living room.
		stats(50, 10, 50);
		show(480, 800);
		wait(100);
		touch(SHARK[0], SHARK[1]);
		wait(100);
		assertEquals(Scene.LIVING_ROOM, scene(frame));
	}

	@Test
	public void inLandscapeTouchesAreMappedBackToPortrait() throws Exception {
		show(800, 480);
		wait(100);
		// The life bar, top middle in portrait.
		touch(42, 240);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
