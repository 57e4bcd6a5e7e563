package com.appspot.feedcontents;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.HashMap;

/**
 * SoundEffects:
 * Implements a sound pool, which can be shared between different animations.
 * 
 */
public final class SoundEffects {
	
	// the context
	private Context context;

	// reference to the standard sound pool
	private SoundPool soundPool;

	// map of loaded and playing sound stream indices
	private HashMap<Integer, Integer> loadedIds;
	private HashMap<Integer, Integer> streamIds;

	// reference to the audio manager service
	private AudioManager audioManager;

	// reference to the vibrator service
	protected Vibrator vibrator;

	// is everything ready and initialized or not
	boolean ready = false;

	// flags indicating we should play sound effects
	private boolean enabled = false;

	// flag indicating we are already initialized
	private boolean initialized = false;

	/**
	 * Default constructor
	 * 
	 */
	public SoundEffects() {
		enabled = false;
	}
	
	/**
	 * Checks if we have vibration support
	 */
	public final boolean hasVibrator() {
		// Reports ready, which init() sets from the vibrator lookup but ShakeBase.setActive also
		// overwrites.
		return ready;
	}

	/**
	 * Return the vibrator service
	 */
	public final Vibrator getVibrator() {
		return vibrator;
	}

	/**
	 * Enables sound effects, or pauses them
	 * 
	 * @param b Set to true to enable sound effects
	 */
	public final void setEnabled(boolean b) {
		// true means playback enabled: it resumes remembered streams, while false pauses them.
		// play() acts only when this is true.
		if (enabled != b) {
			if (b) {
				if (soundPool != null) {
					for (int id : streamIds.values()) {
						soundPool.resume(id);
					}
				}
			} else {
				if (soundPool != null) {
					for (int id : streamIds.values()) {
						soundPool.pause(id);
					}
				}
			}
			enabled = b;
		}
	}

	/**
	 * @return True when sound effects are enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Initializes the sound effect pool
	 * 
	 * @param context Context reference
	 */
	public final void init(Context context) {
		// Runs once until release(). Later calls keep the first context.
		if (!initialized) {
			this.context = context;
			// At most 4 streams play at once.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			loadedIds = new HashMap<Integer, Integer>();
			streamIds = new HashMap<Integer, Integer>();
			audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			vibrator = ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));
			ready = (vibrator != null);
			initialized = true;
		}
	}
	
	/**
	 * Loads a wave sound
	 * 
	 * @param soundId The id of the sound
	 * @param resId The resource id used by the resources object
	 */
	public final void load(int soundId, int resId) {
		// One load per soundId. Another resId for the same soundId is ignored.
		if (!loadedIds.containsKey(soundId)) {
			loadedIds.put(soundId, soundPool.load(context, resId, 1));
		}
	}

	/**
	 * Plays a loaded sound, optionally looping it a set number of times
	 * 
	 * @param soundId The id of the sound
	 * @param loopTimes The number of repeats; -1 for infinite looping
	 * @param loop Set to true when the stream should be remembered for later pause or resume
	 */
	public final void play(int soundId, int loopTimes, boolean loop) {
		if (enabled) {
			int streamId = 0;
			// Music-stream volume as 0..1, e.g. 7 of 15 gives about 0.47.
			final float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (1.0f * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

			if (streamIds.get(soundId) != null) {
				streamId = streamIds.get(soundId);
			}
			if (streamId > 0) {
				soundPool.resume(streamId);
			} else { 
				// retry until the pool returns a valid stream id
				boolean playing = false;
				int tries = 0;
				// SoundPool.play returns 0 while a sample is still loading. Up to 100 tries at 100
				// ms can block the caller for about 10 s.
				while (!playing && tries < 100) {
					SystemClock.sleep(100);
					tries += 1;
					if (soundPool != null && loadedIds != null && loadedIds.get(soundId) != null) {
						streamId = soundPool.play(loadedIds.get(soundId), streamVolume, streamVolume, 1, loopTimes, 1.0f);
						playing = streamId > 0;
					}
				}
				
				// Only looping streams are remembered. If every try failed, 0 is stored, and
				// isPlaying() treats that as not playing.
				if (loop)
					streamIds.put(soundId, streamId);
			}
		}
	}

	/**
	 * Stop the playing sound 
	 * 
	 * @param soundId The id of the sound
	 */
	public final void stop(int soundId) {
		if (streamIds.get(soundId) != null && streamIds.get(soundId) > 0) {
			// Stops and forgets the stream, freeing its slot, so the next play() starts a new
			// stream.
			soundPool.stop(streamIds.get(soundId));
			streamIds.remove(soundId);
		}
	}

	/**
	 * Check if the sound is playing
	 * 
	 * @param soundId The id of the sound
	 * 
	 * @return True when the sound is playing
	 */
	public final boolean isPlaying(int soundId) {
		return (streamIds.get(soundId) != null && streamIds.get(soundId) > 0);
	}

	/**
	 * Toggle a sound between playing and stopped
	 * 
	 * @param soundId The id of the sound
	 */
	public final void toggle(int soundId) {
		if (isPlaying(soundId)) {
			stop(soundId);
		} else {
			play(soundId, -1, true);
		}
	}

	/**
	 * Stops all playing sounds
	 */
	public final void stopAll() {
		for (int id : streamIds.values()) {
			soundPool.stop(id);
		}
		streamIds.clear();
	}

	/**
	 * Free up the sound pool resources 
	 */
	public final void release() {
		// Clearing initialized lets a later init() rebuild the pool.
		if (initialized) {
			soundPool.release();
			soundPool = null;
			loadedIds.clear();
			streamIds.clear();
			audioManager.unloadSoundEffects();
			initialized = false;
		}
	}

}
