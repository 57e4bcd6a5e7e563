package com.appspot.feedcontents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.Random;

/**
 * FrameAnimation:
 * Plays a series of animation frames with optional looping and random frame order.
 * 
 */
public final class FrameAnimation {
	
	private int firstResId = -1;

	// the number of animation frames 
	private int frameCount = 1;

	// if true, the frame order is random
	private boolean randomOrder = true;

	// the index of the current frame
	private int frameIndex = 0;

	// the draw position
	private int drawX;
	private int drawY;

	// the draw size
	private int drawWidth;
	private int drawHeight;

	// the frame delay in ms
	private long frameDelay = 200;

	// the original frame delay, kept while a speed-up is active
	private long savedDelay;

	// the number of frames that can have their frameDelay lowered
	private int speedupFrames;

	// the number of repetitions, 0 means no repetitions, -1 means infinitely
	private int repeatCount = 0;

	// number of loops
	private int repeatsLeft = 0;

	// reference to the object running this animation
	private ShakeBase owner;
	
	// references to the sounds run by this animation
	private int endSoundId = -1;
	private int extraSoundId = -1;
	private Resources resources;

	// if true, decoded frames are kept and scaled down when larger than the draw size
	private boolean scaled = false;
	
	// moment a new frame was created
	private long lastFrameTime;
	
	// the animation frames
	private Bitmap[] frames;
	
	Bitmap currentBitmap;
	
	// moment of the last GC
	private long lastGcTime;

	BitmapFactory.Options options;
	Random random = new Random();

    /**
     * Constructs an animation based on a series of images
     * 
     * @param resources
     * @param resId The base resource id for all the frames
     * @param frames The number of animation frames used
     * @param delay The frame by frame delay in ms
     * @param scale Enable to automatically resize the frames
     * @param repeat The number of times this animation is repeated, -1 for infinite loop
     * @param endSound The id of a sound to play when the animation ends
     */
	public FrameAnimation(Resources resources, int resId, int frames, long delay, boolean scale, int repeat, int width, int height, ShakeBase owner, int endSound) {
		this.resources = resources;
		
		firstResId = resId;

		frameCount = frames;
		randomOrder = false;

		repeatCount = repeat;
		// One more than repeat, e.g. repeat 0 gives 1 pass before the end sound.
		repeatsLeft = repeatCount + 1; 

		drawX = 0;
		drawY = 0;
		drawWidth = width;
		drawHeight = height;

		frameDelay = delay;
		speedupFrames = 0;
		
		this.owner = owner;
		
		endSoundId = endSound;
		extraSoundId = -1;

		scaled = scale;

		this.frames = new Bitmap[frameCount]; 
		
		options = new BitmapFactory.Options();
		// RGB_565 drops alpha and uses 2 bytes per pixel. Purgeable pixels may be reclaimed by the
		// system.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
	}

	/**
	 * Draws the current frame; changes the frame after <frameDelay> interval
	 */
	public final void draw(Canvas c) {
		if (SystemClock.elapsedRealtime() - lastFrameTime > frameDelay) {
			
			// calculate the new frame index
			if (randomOrder) {
				int old = frameIndex;
				while (old == frameIndex) {
					frameIndex = random.nextInt(frameCount);
				}
			} else {
				// next frame
				frameIndex += 1;
				if (frameIndex == frameCount) {
					frameIndex = 0;

					// finished one animation loop
					if (repeatsLeft > 0) {
						repeatsLeft--;
					} else {
						repeatsLeft = repeatCount;
					}
					
					// should we play extra sounds
					if (endSoundId >= 0 && repeatsLeft == 0) {
						owner.onPlay(endSoundId);
						if (extraSoundId > 0) {
							owner.onStop(extraSoundId); 
						}
						// done
						return;
					}
				}
			}

			// Frames are cached only in scaled mode. Otherwise each frame is decoded again and the
			// previous bitmap recycled.
			if (frames[frameIndex] == null) {
				// In scaled mode, currentBitmap is already stored in frames or recycled, so it
				// must not be recycled here.
				if (currentBitmap != null && !scaled) {
					currentBitmap.recycle();
					currentBitmap = null;
				}
				// Frame resources must have consecutive ids starting at firstResId.
				currentBitmap = BitmapFactory.decodeResource(resources, firstResId + frameIndex, options);
				
				if (scaled) {
					// Only frames larger in area than the draw size are scaled and the original
					// recycled. Smaller ones are kept as decoded.
					if (drawWidth * drawHeight < currentBitmap.getWidth() * currentBitmap.getHeight()) {
						frames[frameIndex] = Bitmap.createScaledBitmap(currentBitmap, drawWidth, drawHeight, true);
						currentBitmap.recycle();
						currentBitmap = null;
					} else {
						frames[frameIndex] = currentBitmap;
					}
				}
				
				// force a garbage collection at most every 3 seconds
				if (SystemClock.elapsedRealtime() - lastGcTime > 3000) {
					System.gc();
					lastGcTime = SystemClock.elapsedRealtime();
				}				
			}
			lastFrameTime = SystemClock.elapsedRealtime();

			// remove the "speedup" when number of frames has elapsed
			if (speedupFrames > 0) {
				speedupFrames--;
				if (speedupFrames == 0) {
					frameDelay = savedDelay;
				}
			}
		}
		
		// draw the frame
		Bitmap drawBitmap = null;
		if (frames[frameIndex] != null) {
			drawBitmap = frames[frameIndex];
		} else if (currentBitmap != null) {
			drawBitmap = currentBitmap;
		}
		if (drawBitmap != null) {
			// The Rect takes right and bottom, so drawWidth and drawHeight act as edges: with
			// drawX 40 and width 320 the frame spans 40..320.
			c.drawBitmap(drawBitmap, null, new Rect(drawX, drawY, drawWidth, drawHeight), null);
		}
	}

	/**
	 * Sets the animation draw position and size
	 */
	public final void setPosition(int x, int width, int height) {
		drawX = x;
		drawY = 0;
		drawWidth = width;
		drawHeight = height;
	}

	/**
	 * For a number of frames (5), uses a fixed low delay, to e.g. increase frame speed
	 * on a user touch event 
	 */
	public final void speedUp() {
		// The original delay is saved only when no speed-up is active. Repeated calls keep it and
		// add 5 frames each.
		if (speedupFrames <= 0) {
			savedDelay = frameDelay;
		}
		frameDelay = 150;
		speedupFrames += 5;
	}
	
	/**
	 * @return The index of the current frame
	 */
	public final int getFrameIndex() {
		return frameIndex;
	}
}
