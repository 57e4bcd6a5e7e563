/*
 * Runs the application's shared stage as a live wallpaper: the service takes the stage from
 * BaseApplication and attaches it on create, and releases it on destroy. Each engine feeds the
 * stage surface sizes, home-screen offsets and touches, and runs a frame loop on a Handler that
 * draws the stage onto the locked surface canvas and reposts itself every 40 ms while visible. In
 * landscape the engine swaps width and height and rotates both canvas and touch coordinates, so
 * the stage always works in a portrait frame.
 */
package com.appspot.feedcontents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LiveWallpaper extends WallpaperService {

	private ShakeBase stage;

	@Override
	public void onCreate() {
		super.onCreate();
		stage = ((BaseApplication)getApplication()).getStage();
		stage.attach(getBaseContext());
	}

	@Override
	public void onDestroy() {
		stage.release();
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new FeedEngine();
	}

	final class FeedEngine extends Engine {
		SensorManager sensorManager = null;
		private Paint textPaint = new Paint();
		private final Handler handler = new Handler();
		/**
		 * Posted by drawFrame, so each run draws one frame and schedules the next.
		 */
		private final Runnable frameRunnable = new Runnable() {
			public final void run() {
				drawFrame();
			}
		};
		private boolean visible;

		/**
		 * Defaults until onSurfaceChanged reports the real size; after that width is never larger
		 * than height.
		 */
		private int width = 320;
		private int height = 480;
		private boolean landscape;

		private int touchX = 0;
		private int touchY = 0;
		private int touchCount = 0;
		private Paint overlayPaint = new Paint();

		FeedEngine() {}

		@Override
		public final void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			sensorManager = (SensorManager) LiveWallpaper.this
					.getSystemService(Context.SENSOR_SERVICE);

			setTouchEventsEnabled(true);

			textPaint.setColor(Color.YELLOW);
			textPaint.setAlpha(224);
			textPaint.setTextSize(24);
			
			overlayPaint.setColor(Color.BLUE);
			overlayPaint.setAlpha(128);
			overlayPaint.setStyle(Style.FILL_AND_STROKE);
		}

		@Override
		public final void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xpos, int ypos) {
			stage.updateSensor(xOffset);
		}

		@Override
		public final void onTouchEvent(MotionEvent event) {
			if(landscape){
				// Maps a landscape touch into the portrait frame: with portrait width 480 (an
				// 800x480 surface), a touch at (700, 100) becomes (380, 700).
				event.setLocation(width - event.getY(), event.getX());
			}
			if(stage != null){
				stage.handleTouch(event, true);
			}
			super.onTouchEvent(event);
		}

		@Override
		public final void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (width > height) {
				this.width = height;
				this.height = width;
				landscape = true;
			} else {
				this.width = width;
				this.height = height;
				landscape = false;
			}
			if(stage != null){
				stage.setSize(this.width, this.height, true);
			}
			drawFrame();
		}

		public final void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			stage.setActive(visible);
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(this.frameRunnable);
			}
		}

		@Override
		public final void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(frameRunnable);
		}

		final void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					if(landscape){
			            // Rotating by -90 degrees about (width/2, width/2) sends portrait point
			            // (x, y) to surface point (y, width - x), the inverse of the touch mapping
			            // in onTouchEvent.
			            c.rotate(-90, width / 2, width / 2);
					}
					stage.drawFrame(c, true);
				}
			} finally {
				// Unlocking in finally posts the canvas even when the stage throws, so the surface
				// is not left locked.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing any pending frame before posting keeps at most one queued, even when
			// onSurfaceChanged or onVisibilityChanged also call drawFrame.
			handler.removeCallbacks(frameRunnable);
			if (visible) {
				handler.postDelayed(frameRunnable, 40);
			}
		}
	}
}
