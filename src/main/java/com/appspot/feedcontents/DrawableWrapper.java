/*
 * Forwards drawing, intrinsic size, opacity and paint settings to a wrapped Drawable. When the
 * delegate is null, nothing is drawn or set, both sizes report -1 and opacity reports transparent.
 */
package com.appspot.feedcontents;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * DrawableWrapper:
 * Wraps a Drawable (delegate) and forwards all calls to it.
 * 
 */
public class DrawableWrapper extends Drawable {

	/**
	 * Set only by the constructor and may be null, which each forwarding method checks before
	 * calling it.
	 */
	private Drawable delegate;

    public DrawableWrapper(Drawable delegate) {
        this.delegate = delegate;
    }

    public final Drawable getDelegate() {
        return delegate;
    }

    public void draw(Canvas canvas) {
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for having no intrinsic size.
        return (delegate != null) ? delegate.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return (delegate != null) ? delegate.getIntrinsicHeight() : -1;
    }

    @Override
    public int getOpacity() {
        // TRANSPARENT tells the framework nothing is drawn, which matches draw() doing nothing
        // when there is no delegate.
        return (delegate != null) ? delegate.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (delegate != null) delegate.setFilterBitmap(filter);
    }

    @Override
    public void setDither(boolean dither) {
        if (delegate != null) delegate.setDither(dither);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (delegate != null) delegate.setColorFilter(cf);
    }

    @Override
    public void setAlpha(int alpha) {
        if (delegate != null) delegate.setAlpha(alpha);
    }

}
