/*
 * Tests the living room's toys and events. It covers the gift, the instruments and their sound
 * loops, tapping the shark, and random events driven by the Dice, as well as the record icon.
 * Sounds are read from the effects and the pool, and vibration from the shadow vibrator. Recording
 * runs against Robolectric's audio shadows: a fake microphone source feeds bytes and a listener
 * collects what the speaker plays.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Parcel;
import android.os.Vibrator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class LivingRoomTest extends GameScreen {

	// The stage's ids of the looping sounds.
	private static final int NOTES_LOOP = 11, DRUM_LOOP = 23, MARACAS_LOOP = 24, WHISTLE_LOOP = 25;

	@Test
	public void theGiftPlaysItsAnimationAndThenTheGlassCracks() {
		open();
		// The gift shows its scene and laughs. About 40 frames later it is back in the living
		// room, the glass breaks, the screen centre turns nearly white and the phone buzzes for
		// 100 ms.
		tap(GIFT);
		frames(3);
		assertEquals(Scene.GIFT, scene());
		assertTrue(played(R.raw.laugh));
		frames(40);
		assertEquals(Scene.LIVING_ROOM, scene());
		assertTrue(played(R.raw.glassbreak));
		// The crack lies over the middle of the screen, and the phone buzzes with it.
		int crack = screen.getPixel(240, 400);
		assertTrue(Color.red(crack) > 180 && Color.green(crack) > 180 && Color.blue(crack) > 180);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void theMaracasDanceAndTheInstrumentsToggleTheirLoops() {
		open();
		// A maracas tap starts the dance and its loop, and a second tap ends both.
		tap(MARACAS);
		frames(3);
		assertEquals(Scene.DANCE, scene());
		assertTrue(sounds().isPlaying(MARACAS_LOOP));
		tap(MARACAS);
		frames(3);
		assertEquals(Scene.LIVING_ROOM, scene());
		assertFalse(sounds().isPlaying(MARACAS_LOOP));
		// No frames pass between taps, so each loop starts on the tap itself; a second drum tap
		// stops only the drum.
		for (int[] instrument : new int[][] { NOTES, DRUM, WHISTLE }) {
			tap(instrument);
		}
		assertTrue(sounds().isPlaying(NOTES_LOOP) && sounds().isPlaying(DRUM_LOOP) && sounds().isPlaying(WHISTLE_LOOP));
		tap(DRUM);
		assertFalse(sounds().isPlaying(DRUM_LOOP));
		// Leaving the room stops the music.
		go(RIGHT);
		assertFalse(sounds().isPlaying(NOTES_LOOP) || sounds().isPlaying(WHISTLE_LOOP));
	}

	@Test
	public void aTapOnTheSharkMayMakeItLaugh() {
		open();
		// The dice answer 5 by default, which gives no laugh; the answer 2 makes the shark laugh.
		tap(SHARK);
		frames(3);
		assertEquals(Scene.LIVING_ROOM, scene());
		dice.sharkAnswer = 2;
		tap(SHARK);
		frames(3);
		assertEquals(Scene.LAUGH, scene());
		assertTrue(played(R.raw.laugh));
	}

	@Test
	public void randomEventsCostStats() {
		open();
		// With event set, nextInt(1000) returns 0 and the following nextInt(3) returns the event
		// once, then clears it. Boxing costs only health, the banana health and the bomb all three
		// stats.
		event(0, Scene.BOXING);
		assertTrue(prefs.getInt("Health", 100) < 100);
		assertEquals(100, prefs.getInt("Hunger", 0));
		assertTrue(played(R.raw.boks));
		event(1, Scene.BANANA);
		assertTrue(prefs.getInt("Health", 100) < 100);
		assertTrue(played(R.raw.slip));
		event(2, Scene.BOMB);
		assertTrue(prefs.getInt("Health", 100) < 100);
		assertTrue(prefs.getInt("Hunger", 100) < 100);
		assertTrue(prefs.getInt("Dirty", 100) < 100);
		assertTrue(played(R.raw.bomb));
	}

	/** Lets the dice bring one event on a pet in full health, shown to its end. */
	private void event(int which, Scene shown) {
		// Each event starts from full stats, so any level below 100 is its cost.
		stats(100, 100, 100);
		dice.event = which;
		frames(3);
		assertEquals(shown, scene());
		// Sixty more frames let the event play out before the next one is set.
		frames(60);
	}

	/**
	 * Holds the fake microphone until the test lets the user speak.
	 */
	private final CountDownLatch speaking = new CountDownLatch(1);
	private final LinkedBlockingQueue<Object[]> playedBack = new LinkedBlockingQueue<Object[]>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, AudioFormat format) {
			// The data is cloned so the queued copy keeps the bytes as they were written.
			playedBack.offer(new Object[] { data.clone(), format });
		}
	};

	@After
	public void unplug() {
		// The audio source and listener are static shadow state, so they are cleared after each
		// test, or the next test would hear them.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	/** In how many of the next 6 frames the record icon shows. */
	private int recordIconShown() {
		int shown = 0;
		for (int i = 0; i < 6; i++) {
			frames(1);
			// The pixel is 26 px above the record icon's centre, compared with the record
			// picture's own colour.
			if (screen.getPixel(RECORD[0], RECORD[1] - 26) == iconColor(R.drawable.record)) {
				shown++;
			}
		}
		return shown;
	}

	/** A microphone that another app holds: no recorder can be set up on it. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		static int released;

		@Implementation
		protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source, long nativeRecord,
				int maxSharedAudioHistoryMs, int halInputFlags) {
			return AudioRecord.ERROR;
		}

		@Implementation
		protected void native_release() {
			released++;
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aBusyMicrophoneIsLetGoAndTheRecordIconStopsBlinking() {
		// The count is static, so it is reset before the test.
		BusyMicrophone.released = 0;
		open();
		tap(RECORD);
		// The icon shows in all 6 frames, so it has stopped blinking, and the failed recorder was
		// released exactly once.
		assertEquals(6, recordIconShown());
		assertEquals(1, BusyMicrophone.released);
	}

	@Test
	public void theRecordIconEchoesTheMicrophoneHigher() throws Exception {
		// The microphone hears a rising ramp once the user speaks.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					speaking.await();
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (offset + i);
				}
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(speaker);
		open();
		tap(RECORD);
		// While it records, the record icon blinks.
		assertEquals(3, recordIconShown());
		speaking.countDown();
		// Playback comes from another thread, so the test waits up to 10 seconds; null means
		// nothing was played.
		Object[] echo = playedBack.poll(10, TimeUnit.SECONDS);
		assertNotNull(echo);
		// The echo must be the whole ramp, 11025 * 10 = 110250 bytes unchanged, played at 17000
		// Hz.
		byte[] expected = new byte[11025 * 10];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = (byte) i;
		}
		assertArrayEquals(expected, (byte[]) echo[0]);
		assertEquals(17000, ((AudioFormat) echo[1]).getSampleRate());
	}
}
