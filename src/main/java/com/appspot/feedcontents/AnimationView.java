/*
 * Shows the application's stage inside an ordinary view by forwarding size changes, touches and
 * drawing to it, always passing false where the wallpaper engine passes true.
 */
package com.appspot.feedcontents;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class AnimationView extends View implements View.OnTouchListener {

	private ShakeBase stage = null;

	public AnimationView(Context context, ShakeBase stage) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		this.stage = stage;
		this.stage.attach(context);
	}

	public ShakeBase getStage() {
		return stage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		stage.setSize(w, h, false);
	}

	public boolean onTouch(View v, MotionEvent event) {
		stage.handleTouch(event, false);
		// Returning true consumes each touch, so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		stage.drawFrame(canvas, false);
		// Invalidating at the end of onDraw requests the next draw, so frames run continuously
		// while the view is shown.
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
