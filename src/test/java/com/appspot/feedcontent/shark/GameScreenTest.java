/*
 * Checks the game screen itself. It covers opening with stored stats, moving between the five
 * rooms by arrows, swipes and stat icons, and choosing the first room from the lowest stat. It
 * also covers renaming, the skin, settings and wallpaper icons, storing stats and ripples from the
 * accelerometer. Each test opens MainActivity through GameScreen and reads pixels and scene
 * colours from the drawn screen.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.appspot.feedcontents.AnimationView;
import com.appspot.feedcontents.LiveWallpaperSettings;
import com.appspot.feedcontents.RippleMesh;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GameScreenTest extends GameScreen {

	@Test
	public void opensTheStageAtTheViewsSizeWithTheStoredStats() {
		// Dirty 5 is the lowest stat under 20, so the game opens in the dirty toilet. Health 80
		// gives a green bar, Hunger 30 a yellow one and Dirty 5 a red one.
		stats(80, 30, 5);
		open();
		assertSame(stage(), ((AnimationView) stageView).getStage());
		// The room fills the screen down to its last whole ripple cell.
		assertEquals(Scene.TOILET_DIRTY, scene(screen, 455, 775, 475, 795));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
		// Each bar shows through the corner of its icon, coloured by the stored level.
		assertEquals(Color.GREEN, screen.getPixel(210, 72));
		assertEquals(Color.YELLOW, screen.getPixel(126, 72));
		assertEquals(Color.RED, screen.getPixel(294, 72));
	}

	@Test
	public void arrowsMoveBetweenTheRoomsAndWrapAround() {
		open();
		assertEquals(Scene.LIVING_ROOM, scene());
		go(RIGHT);
		assertEquals(Scene.KITCHEN, scene());
		go(RIGHT);
		assertEquals(Scene.PHARMACY, scene());
		go(RIGHT);
		assertEquals(Scene.TOILET, scene());
		go(RIGHT);
		assertEquals(Scene.BEDROOM, scene());
		go(RIGHT);
		assertEquals(Scene.LIVING_ROOM, scene());
		go(LEFT);
		assertEquals(Scene.BEDROOM, scene());
	}

	@Test
	public void theRoomSlidesInDuringTheChange() {
		open();
		tap(RIGHT);
		// Six frames are half of the twelve that go waits for a whole change.
		frames(6);
		// Half way: the living room on the left, the kitchen coming in from the right.
		assertEquals(Scene.LIVING_ROOM, scene(screen, 20, 640, 100, 760));
		assertEquals(Scene.KITCHEN, scene(screen, 380, 640, 460, 760));
	}

	@Test
	public void aSwipePastAThirdOfTheWidthChangesTheRoom() {
		open();
		// The screen is 480 px wide, so a third is 160. Swiping 400 to 100 moves 300 px leftwards
		// to the next room, 100 to 400 comes back, and 300 to 150 moves only 150 px, so the room
		// stays.
		swipe(400, 100);
		assertEquals(Scene.KITCHEN, scene());
		swipe(100, 400);
		assertEquals(Scene.LIVING_ROOM, scene());
		swipe(300, 150);
		assertEquals(Scene.LIVING_ROOM, scene());
	}

	private void swipe(int fromX, int toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 700);
		touch(MotionEvent.ACTION_UP, toX, 700);
		frames(12);
	}

	@Test
	public void theStatIconsLeadToTheirRooms() {
		open();
		go(FOOD);
		assertEquals(Scene.KITCHEN, scene());
		go(DIRTY);
		assertEquals(Scene.TOILET, scene());
		go(LIFE);
		assertEquals(Scene.PHARMACY, scene());
	}

	@Test
	public void opensInTheRoomOfTheLowestStatUnder20() {
		// Hunger 10 is lowest, so kitchen. Then Health 12 is lowest, so pharmacy. Then all at 20
		// are none under 20, so living room.
		stats(15, 10, 12);
		open();
		assertEquals(Scene.KITCHEN, scene());
		restart(12, 50, 19);
		assertEquals(Scene.PHARMACY, scene());
		restart(20, 20, 20);
		assertEquals(Scene.LIVING_ROOM, scene());
		// On a tie the toilet wins.
		restart(10, 10, 10);
		assertEquals(Scene.TOILET_DIRTY, scene());
	}

	private void restart(int health, int hunger, int dirty) {
		// Ending the process clears the statics, so the next open reads the new stats instead of
		// the old stage.
		endProcess();
		stats(health, hunger, dirty);
		open();
	}

	@Test
	public void aTapOnTheNameRenamesThePet() {
		open();
		nameDialog("Jaws");
		assertEquals("Jaws", prefs.getString("PetName", null));
		// An empty name is not stored, so the old name stays.
		nameDialog("");
		assertEquals("Jaws", prefs.getString("PetName", null));
	}

	private void nameDialog(String name) {
		tap(NAME);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		frames(1);
	}

	@Test
	public void theSkinIconFlipsThePreferenceAndAnInstalledSkinChangesTheLook() {
		open();
		// The pixel is 26 px above the skin icon's centre at 190, where the icon's own colour
		// shows.
		assertEquals(iconColor(R.drawable.skin), screen.getPixel(42, 164));
		tap(SKIN);
		// With no skin installed, the tap stores the preference and opens the store page of the
		// skin package.
		assertTrue(prefs.getBoolean("skin_preffered", false));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + SKIN_PACKAGE, market.getDataString());

		installSkin();
		// Pausing and resuming lets the stage see the newly installed skin. The icon then shows
		// the app icon, and a second tap clears the preference without opening the store.
		controller.pause().resume();
		frames(2);
		assertEquals(iconColor(R.drawable.icon), screen.getPixel(42, 164));
		tap(SKIN);
		assertFalse(prefs.getBoolean("skin_preffered", true));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		frames(2);
		assertEquals(iconColor(R.drawable.skin), screen.getPixel(42, 164));
	}

	@Test
	public void theSettingsAndWallpaperIconsOpenTheirScreens() {
		open();
		tap(SETTINGS);
		assertEquals(LiveWallpaperSettings.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(WALLPAPER);
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
				shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.app_name)));
	}

	@Test
	public void statsAreStoredAtOnceAndReadOnTheNextStart() {
		stats(5, 50, 50);
		open();
		tap(NEEDLE);
		frames(1);
		// One frame after the needle, Health is already stored as 6.
		assertEquals(6, prefs.getInt("Health", 0));
		frames(40);
		assertEquals(35, prefs.getInt("Health", 0));
		// Restarting with the stored 35 gives a yellow Health bar, and since 35 is not under 20
		// the game opens in the living room.
		restart(prefs.getInt("Health", 0), 50, 50);
		assertEquals(Color.YELLOW, screen.getPixel(210, 72));
		assertEquals(Scene.LIVING_ROOM, scene());
	}

	@Test
	public void movingTheDeviceMakesRipplesWhileShakeIsEnabled() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before open so the activity finds an accelerometer when it starts.
		shadowOf(sensors).addSensor(accelerometer);
		open();
		assertNotEquals(0, rippleAfterShake(sensors, accelerometer));
		prefs.edit().putBoolean("shake_enabled", false).commit();
		assertEquals(0, rippleAfterShake(sensors, accelerometer));
	}

	private static int rippleAfterShake(SensorManager sensors, Sensor accelerometer) {
		int before = rippleEnergy();
		// A reading at rest, 9.8 on z, is followed by one tilted along x. With shake on, this
		// changes the ripple heights; with shake off, it leaves them unchanged.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 6, 0, 3f }).build());
		return rippleEnergy() - before;
	}

	private static int rippleEnergy() {
		// The ripple energy is the sum of all the mesh's heights, read from RippleMesh's static
		// buffer.
		short[] heights = ReflectionHelpers.getStaticField(RippleMesh.class, "buffer");
		int sum = 0;
		for (short h : heights) {
			sum += h;
		}
		return sum;
	}
}
