/*
 * Draws a wrapped drawable through an Animation: each draw samples the animation at the current
 * animation clock and applies its matrix and alpha before drawing the delegate.
 */
package com.appspot.feedcontents;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * A wrapper to allow calculated translations on drawables via an animation
 * object.
 */
public final class AnimatedDrawable extends DrawableWrapper {

	private Animation animation;

	private Transformation transformation = new Transformation();

	public AnimatedDrawable(Drawable delegate, Animation animation) {
		super(delegate);
		this.animation = animation;
	}

	public final Animation getAnimation() {
		return this.animation;
	}

	public final void draw(Canvas canvas) {
		Drawable d = getDelegate();

		if (d != null) {
			// The saved count lets restoreToCount drop the concatenated matrix, so the transform
			// never reaches later drawing on the same canvas.
			int saveCount = canvas.save();

			if (this.animation != null) {
				this.animation.getTransformation(
						AnimationUtils.currentAnimationTimeMillis(),
						transformation);
				canvas.concat(this.transformation.getMatrix());
				// Transformation alpha runs from 0 to 1 and Drawable alpha from 0 to 255, so 0.5
				// becomes 127 after truncation.
				d.setAlpha((int) (this.transformation.getAlpha() * 255));
			}

			d.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
