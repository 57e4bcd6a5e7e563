package com.appspot.feedcontents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Random;

/**
 * ShakeBase:
 * Base class for animations that are controlled by the shake sensor.
 * 
 */
public abstract class ShakeBase implements SharedPreferences.OnSharedPreferenceChangeListener, SensorListener {
	
	// sounds used by the animations
	protected static SoundEffects sounds;
	
	// reference to the application context
	protected Context context;

	// flag indicating initialization is still pending
	protected boolean needsInit = true;
	
	// preference: should sounds play
	protected boolean soundEnabled = true;
	
	// preference: should shake detection be active
	private boolean shakeEnabled = true;
	
	// preference: should vibration be used
	protected boolean vibrationEnabled = true;
	
	// when true, the animation is active
	protected boolean running;
	
	// the delta between two successive sensor updates
	protected float shakeDelta = 0;
	
	// the last value of the sensor (X or Y)
	protected float lastSensorValue = 0;
	
	// index of the current image or animation frame
	protected int imageIndex = 0;
	
	// total number of images
	private int frameCount;
	
	// a random generator
	protected Random random = new Random();
	
	// timestamp of the last image change
	protected long lastChangeTime = 0;
	
	// determines whether image change order is random or sequential
	protected boolean randomize = true;
	
	// the width and height of the drawing surface
	protected int width = 320;
	protected int height = 480;
	
	// reference to the shared preferences store
	protected SharedPreferences prefs;
	
	// reference to the sensor manager system service
	protected SensorManager sensorManager;
	
	/**
	 * Initializes the shared sound pool
	 */
	public ShakeBase() {
		// The sound pool is static and shared by all animations, so it is created only by the
		// first instance.
		if (sounds == null) {
			sounds = new SoundEffects();
		}
	}
	
	/**
	 * Attaches a context to the animation
	 * 
	 */
	public boolean attach(Context context) {
		this.context = context;
		needsInit = true;

		// initialize local sound pool
		sounds.init(context);

		// read configuration settings
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Loads the initial settings through the change handler, which ignores the key, so null is
		// accepted. sensorManager is still unset here, so the unregister branch cannot run on this
		// first call.
		onSharedPreferenceChanged(prefs, null);
		
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

		return true;
	}
	
	public final int getImageIndex() {
		return imageIndex;
	}

	/**
	 * Draws the current frame on the canvas
	 */
	public void drawFrame(Canvas c, boolean isPreview) {
		
		// change image when the delay has passed and there are images to change between
		if (running && !needsInit && frameCount > 1) {
			// Images change at most once every 100 ms, however often frames are drawn.
			if ((SystemClock.elapsedRealtime() - lastChangeTime) > 100) {
				if (randomize) {
					int old = imageIndex;
					// Draws until the index differs from the current one, which frameCount of at
					// least 2 allows.
					while (old == imageIndex) {
						imageIndex = random.nextInt(frameCount);
					}
				} else {
					imageIndex++;
					if (imageIndex == frameCount) {
						imageIndex = 0;
					}
				}
	
				lastChangeTime = SystemClock.elapsedRealtime();
			}
		}
	}

	/**
	 * Resets the animation to it's initial state
	 */
	public void reset() {		
	}


	
	/**
	 * Sets the animation active or paused
	 * 
	 * @param active True when active
	 */
	public void setActive(boolean active) {
		running = active;
		
		if (running) { 
			if (sensorManager != null && shakeEnabled) {
				// Registers only after attach() has fetched the sensor manager, and only while
				// shake detection is enabled.
				sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
			}
			
			sounds.ready = true;

			if (soundEnabled) {
				// With SoundEffects, passing true enables playback and resumes remembered streams;
				// play() does nothing while the flag is false.
				sounds.setEnabled(true);
			}
		} else { 
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			// False pauses every remembered stream and turns later play() calls into no-ops until
			// setActive(true).
			sounds.setEnabled(false);

			if (sounds.getVibrator() != null) {
				sounds.getVibrator().cancel();
			}
			sounds.ready = false;
		}
	}

	/**
	 * Releases resources and shuts down
	 */
	public void release() {
		sounds.stopAll();
		sounds.release();
	}
	
	/**
	 * Reads the sound, vibration and shake settings and the last image index
	 * 
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		soundEnabled = sharedPreferences.getBoolean("sound_enabled", true);
		vibrationEnabled = sharedPreferences.getBoolean("vibration_enabled", true);
		shakeEnabled = sharedPreferences.getBoolean("shake_enabled", true);
		// Disabling shake stops sensor updates at once. Re-enabling only registers again on the
		// next setActive(true).
		if (!shakeEnabled && sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// Runs on every preference change, for any key, so imageIndex is reset to the stored value
		// each time.
		imageIndex = sharedPreferences.getInt(MainActivity.IMAGE_INDEX, 0);
	}
	
	/**
	 * Handles a sensor shake event
	 * 
	 */
	public void updateSensor(float v) {
		// The delta is positive when the reading fell, e.g. 3.0 then 1.0 gives 2.0.
		shakeDelta = lastSensorValue - v;
		lastSensorValue = v;
	}
	
	/**
	 * Handles touch events
	 */
	public abstract void handleTouch(MotionEvent me, boolean isPreview);

	/**
	 * Unused, but necessary for SensorListener implementation
	 */
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	
	/**
	 * Unused, but necessary for SensorListener implementation
	 */
	public void onSensorChanged(int sensor, float[] values) {   
	}
	
	/**
	 * Sets the drawing size, called when the view or surface gets its size
	 * 
	 * @param width
	 * @param height
	 * @param preview True when drawn as a live wallpaper
	 */
	public abstract void setSize(int width, int height, boolean preview);

	/**
	 * Triggered for custom sound modification when a sound is played
	 * 
	 * @param soundId
	 */
	public void onPlay(int soundId) {};

	/**
	 * Triggered for custom sound modification when a sound is stopped
	 * 
	 * @param soundId
	 */
	public void onStop(int soundId) {};

}
