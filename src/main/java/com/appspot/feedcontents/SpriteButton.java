package com.appspot.feedcontents;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * SpriteButton:
 * Implements a clickable sprite button.
 * 
 */
public final class SpriteButton {
	
	private List<Integer> childIds = new ArrayList<Integer>();

	// button position, size & label
	private int x = 0;
	private int y = 0;

	private int baseWidth = 0;
	private int baseHeight = 0;

	private int extra = 0;
	
	private String label = null;
	private boolean flag = false;
	
	// reference to the drawable
	private int drawableWidth = 0;
	private int drawableHeight = 0;
	private Drawable drawable = null;
	
	// optional list of drawables with currently selected index
	private Drawable[] drawables = null;
	private int index = 0;

	/**
	 * 
	 * Default constructor
	 */
	public SpriteButton() {
	}
	
	/**
	 * 
	 * Checks whether a point lies within the button
	 */
	public final boolean contains(int px, int py) {
    	boolean result = false;
		// Fixed-size mode applies only when no drawable size is set. Comparisons are strict, so
		// edge pixels count as outside.
		if (drawableWidth == 0 && drawableHeight == 0) {
    		// fixed size mode
        	if ((px > x && px < x + baseWidth) &&
        			(py > y && py < y + baseHeight)) {
        		result = true;
        	}
    	} else {
    		// drawable size mode
        	if ((px > x && px < x + drawableWidth) &&
        			(py > y && py < y + drawableHeight)) {
        		result = true;
        	}
    	}
		return result;
	}
	
	/**
	 * Draws the button on the canvas
	 */
	public final void draw(Canvas c, int cx, int cy) {
		
		c.save();
		c.translate(cx, cy);
		// Hit tests use the position of the last draw. Before the first draw the button sits at
		// 0,0.
		x = cx;
		y = cy;

		if (drawable != null) {
        	drawable.draw(c);
		}

		c.restore();
	}
	
	/**
	 * Returns the reference to the drawable for direct manipulation
	 */
	public final Drawable getDrawable() {
		return drawable;
	}
	
	/**
	 * Sets the drawable to use
	 */
	public final void setDrawable(Drawable newDrawable) {
    	// A drawable without an intrinsic size reports -1, giving a width of -1 that contains()
    	// never matches.
    	drawableHeight = newDrawable.getIntrinsicHeight();
    	drawableWidth = newDrawable.getIntrinsicWidth();
    	// Bounds start at the origin because draw() translates the canvas to the button position.
    	newDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
		drawable = newDrawable;
	}
	
	/**
	 * Gets the button width
	 */
	public final int getWidth() {
		return (drawableWidth != 0) ? drawableWidth : baseWidth;
	}
	
	/**
	 * Gets the button height
	 */
	public final int getHeight() {
		return (drawableHeight != 0) ? drawableHeight : baseHeight; 
	}
}
