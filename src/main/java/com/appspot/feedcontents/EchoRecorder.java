package com.appspot.feedcontents;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * EchoRecorder:
 * Records microphone audio for a fixed time and plays back the recording.
 * 
 */
public final class EchoRecorder {
	
	// recording sample rate in Hz
	private static final int frequency = 11025;
	
	// duration of the play-back in ms
	private int durationMs = 1000;

	// the internal recording thread
	private Thread thread = null;

	// temporary track for the play-back
	private AudioTrack track = null;
	
	// flag indicating we are currently recording or playing
	private boolean recording;
	private boolean playing;

	// buffer for the recorded sound
	byte[] buffer;
	
	/**
	 * 
	 * Default constructor
	 */
	public EchoRecorder() {
		durationMs = 5000;
		recording = false;
		playing = false;
		// 11025 * 10 bytes of 16-bit mono is 55125 samples, about 5 s of audio at 11025 Hz.
		buffer = new byte[frequency * 10];
	}

	/**
	 * Starts recording and playing the recording on a separate thread
	 */
	public final void startEcho() {
		recording = true;
		playing = false;

		final int size = buffer.length;
		final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		// Plays at 17000 Hz what was recorded at 11025 Hz, so playback is about 1.54 times faster
		// and higher pitched.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 17000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
		if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			recorder.startRecording();

			thread = new Thread(new Runnable() {
				public void run() {
					int length = 0;
					while (length < size) {
						// read() may return fewer bytes than requested, so reading continues at
						// the current offset until the buffer is full.
						length += recorder.read(buffer, length, size - length);
					}
					recording = false;
					recorder.stop();
					recorder.release();

					// Static mode: the whole recording must be written before play() starts.
					track.write(buffer, 0, buffer.length);
					playing = true;
					track.play();

					// number of samples to play before stopping
					final int end = durationMs * frequency / 1000;

					// end is 5000 * 11025 / 1000 = 55125 frames, the whole buffer. At 17000 Hz
					// that takes about 3.2 s. The loop polls every 100 ms.
					while (track != null && track.getPlaybackHeadPosition() < end) {
						try {
							Thread.sleep(100);
						} catch (Exception e) { }
					}
					playing = false;

					if (track != null) {
						track.stop();
						track.release();
						track = null;
					}
					System.gc();
				}
			});
			thread.start();
		} else {
			// No microphone, e.g. another app holds it: nothing is recorded, so both are freed.
			recording = false;
			recorder.release();
			track.release();
			track = null;
		}
	}
	
	public final boolean isRecording() {
		return recording;
	}
	
	public final boolean isPlaying() {
		return playing;
	}

}
