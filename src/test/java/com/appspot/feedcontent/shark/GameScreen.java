package com.appspot.feedcontent.shark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.appspot.feedcontents.MainActivity;
import com.appspot.feedcontents.ShakeBase;
import com.appspot.feedcontents.SoundEffects;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the game as a user does, on a 480x801 phone screen, taps where the stage draws its icons
 * and reads what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h534dp-hdpi")
public abstract class GameScreen {

	// Centres of the icons where the stage draws them on this screen.
	static final int[] WALLPAPER = { 42, 42 }, SETTINGS = { 438, 42 }, FOOD = { 156, 42 }, LIFE = { 240, 42 },
			DIRTY = { 324, 42 }, LEFT = { 42, 116 }, RIGHT = { 438, 116 }, NAME = { 240, 105 }, SKIN = { 42, 190 },
			SHARK = { 240, 400 }, STEAK = { 42, 368 }, BEER = { 42, 452 }, FISH = { 42, 536 }, NEEDLE = { 42, 452 },
			DROPS = { 42, 536 }, WC = { 438, 536 }, LAMP = { 42, 536 }, WHISTLE = { 42, 368 }, MARACAS = { 42, 452 },
			DRUM = { 42, 536 }, GIFT = { 448, 452 }, NOTES = { 448, 536 }, RECORD = { 438, 368 };

	// What the placeholder scenes show.
	enum Scene {
		LIVING_ROOM(70, 160, 220), KITCHEN(225, 135, 55), PHARMACY(60, 170, 80), PHARMACY_ILL(30, 100, 45),
		TOILET(50, 80, 190), TOILET_DIRTY(117, 81, 45), BEDROOM(100, 60, 160), ASLEEP(25, 25, 70),
		TALKING(40, 210, 190), GIFT(150, 90, 210), DANCE(220, 60, 170), LAUGH(150, 210, 40), BOXING(210, 40, 40),
		BANANA(235, 215, 40), BOMB(230, 120, 20), BEER(200, 150, 30), FISH(240, 120, 110), WC(90, 110, 140);

		final int color;

		Scene(int r, int g, int b) {
			color = Color.rgb(r, g, b);
		}
	}

	/** The stage's dice: the living room's random events and the shark's answers come when a test asks. */
	static class Dice extends Random {
		int event = -1;
		int sharkAnswer = 5;

		@Override
		public int nextInt(int bound) {
			if (bound == 1000) {
				return event >= 0 ? 0 : 1;
			}
			if (bound == 3 && event >= 0) {
				int e = event;
				event = -1;
				return e;
			}
			return bound == 6 ? sharkAnswer : super.nextInt(bound);
		}
	}

	static final String SKIN_PACKAGE = "com.appspot.feedcontent.shark.christmas";

	final Application app = RuntimeEnvironment.getApplication();
	final Dice dice = new Dice();
	SharedPreferences prefs;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	View stageView;
	Bitmap screen;

	@Before
	public void newProcess() {
		// Each test is a fresh start of the app's process: the statics it keeps go.
		ReflectionHelpers.setStaticField(MainActivity.class, "stage", null);
		ReflectionHelpers.setStaticField(SharkWallpaper.class, "sceneCache", null);
		SharkWallpaper.gameState = null;
		sounds().release();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		stage().random2 = dice;
	}

	/** The app's process ends: the activity closes and the statics go. */
	void endProcess() {
		controller.pause().stop().destroy();
		newProcess();
	}

	MainActivity open() {
		return open(new Intent(app, MainActivity.class));
	}

	MainActivity open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		stageView = root.getChildAt(0);
		screen = Bitmap.createBitmap(stageView.getWidth(), stageView.getHeight(), Bitmap.Config.ARGB_8888);
		frames(1);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets n frames pass, 40 ms apart, each drawn on the screen. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			stageView.draw(new Canvas(screen));
		}
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		stageView.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int[] at) {
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
	}

	/** Taps, then lets the room change run to its end. */
	void go(int[] at) {
		tap(at);
		frames(12);
	}

	/** The scene most of the lower screen shows, where no icon is drawn. */
	Scene scene() {
		return scene(screen);
	}

	/** The scene the lower part of a portrait picture shows. */
	static Scene scene(Bitmap picture) {
		return scene(picture, 120, 640, 360, 760);
	}

	/** The scene most of nine points spread over the rectangle show, passing bubbles aside. */
	static Scene scene(Bitmap picture, int left, int top, int right, int bottom) {
		int[] votes = new int[Scene.values().length];
		for (int x = left; x <= right; x += (right - left) / 2) {
			for (int y = top; y <= bottom; y += (bottom - top) / 2) {
				votes[nearest(picture.getPixel(x, y)).ordinal()]++;
			}
		}
		int best = 0;
		for (int i = 1; i < votes.length; i++) {
			if (votes[i] > votes[best]) {
				best = i;
			}
		}
		return Scene.values()[best];
	}

	static Scene nearest(int color) {
		Scene best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (Scene s : Scene.values()) {
			int dr = Color.red(color) - Color.red(s.color);
			int dg = Color.green(color) - Color.green(s.color);
			int db = Color.blue(color) - Color.blue(s.color);
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = s;
			}
		}
		return best;
	}

	void stats(int health, int hunger, int dirty) {
		prefs.edit().putInt("Health", health).putInt("Hunger", hunger).putInt("Dirty", dirty).commit();
	}

	static SoundEffects sounds() {
		return ReflectionHelpers.getStaticField(ShakeBase.class, "sounds");
	}

	static SoundPool soundPool() {
		return ReflectionHelpers.getField(sounds(), "soundPool");
	}

	static boolean played(int rawId) {
		return shadowOf(soundPool()).wasResourcePlayed(rawId);
	}

	/** Installs a skin package whose pictures are the app's own. */
	static void installSkin() {
		final Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = SKIN_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		final Resources own = app.getResources();
		ShadowPackageManager.resources.put(SKIN_PACKAGE,
				new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String packageName) {
						return own.getIdentifier(name, type, app.getPackageName());
					}
				});
	}

	/** A picture's own colour, above its word. */
	int iconColor(int drawableId) {
		return BitmapFactory.decodeResource(app.getResources(), drawableId).getPixel(32, 6);
	}

	SharkWallpaper stage() {
		return (SharkWallpaper) ((MyApplication) app).getStage();
	}
}
