/*
 * Simulates water ripples on a height grid of 16-pixel cells and turns the heights into a vertex
 * mesh that bends a bitmap. All state is static and shared, so setup() must run first. After that,
 * disturb() adds height at touched cells, step() advances the wave and moves the vertices, and
 * draw() renders the bitmap through the mesh.
 */
package com.appspot.feedcontents;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * RippleMesh:
 * Implements a water ripple effect on a bitmap mesh.
 * 
 */
public final class RippleMesh {
	
	// buffer width, height and sampling point count
	private static int width;
	private static int height;
	/**
	 * These are cell counts, not pixels: the size shifted right by 4, so 320 pixels gives 20
	 * cells.
	 */
	static int gridWidth;
	static int gridHeight;
	
	// ripple radius and strength
	private static int radius = 1;
	private static int strength = 250;
	
	// the mesh buffer
	private static float[] mesh;
	
	// height buffer and back/front buffer offsets
	private static short[] buffer;
	private static int currentOffset;
	private static int previousOffset;

	
    /**
     * Advances the ripple simulation by one step and updates the mesh
     */
	public static void step() {
		int i;
		short sample;
		int t, b, l, r;
        int dampT;
        
        int temporaryOffset;
        // After the swap, currentOffset names the grid written last step, and the new heights
        // overwrite the other grid, which still holds the heights from two steps back.
        temporaryOffset = currentOffset;
        currentOffset = previousOffset;
        previousOffset = temporaryOffset;
        
        // The neighbour cursors run one ahead and are read with -1, so for the first and last rows
        // t - 1 and b - 1 land in the padding rows above and below the grid.
        t = currentOffset - gridWidth + 1;
        b = currentOffset + gridWidth + 1;
        l = currentOffset - 1 + 1;
        r = currentOffset + 1 + 1;
        
        i = 0;
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                // The new height is half the sum of the four neighbours minus the older height.
                // For example, neighbours 100, 100, 0 and 0 with an old height of 20 give 100 - 20
                // = 80.
                sample = (short)((short)((buffer[t - 1] + buffer[b - 1] + buffer[l - 1] + buffer[r - 1]) >> 1) - buffer[previousOffset + i]);
                // Damps by 1/32 so waves fade: 80 loses 2 and 78 is stored.
                dampT = sample >> 5;
                sample -= dampT;
                buffer[previousOffset + i] = sample;
                
                i += 1;
                
                t += 1;
                b += 1;
                l += 1;
                r += 1;
                
                // mesh index of this cell's top-left vertex (rows have gridWidth + 1 vertices)
                int index = ((i - 1) * 2 + y * 2);
                
                float bY = (y << 4);
                float bX = (x << 4); 
                // A raised cell pushes its four corners outward by sample / 10 pixels, so 78 gives
                // 7. A lowered cell pulls them inward, but skips coordinates on the outer border,
                // which keep their setup positions.
                if (sample > 0) {
                	mesh[index] = bX - sample / 10; 
                	mesh[index + 1] = bY - sample / 10;
                	mesh[index + 2] = bX + 16 + sample / 10;
                	mesh[index + 3] = bY - sample / 10;
                	mesh[index + 2 + (gridWidth + 1) * 2] = bX + 16 + sample / 10;
                	mesh[index + 3 + (gridWidth + 1) * 2] = bY + 16 + sample / 10;
                	mesh[index + (gridWidth + 1) * 2] = bX - sample / 10;
                	mesh[index + 1 + (gridWidth + 1) * 2] = bY + 16 + sample / 10;
                }
                else {
                	if (x > 0) {
                		mesh[index] = bX - sample / 10; 
                	}
                	if (y > 0) {
                		mesh[index + 1] = bY - sample / 10;
                	}
                	
                	if (x < (gridWidth - 1)) {
                		mesh[index + 2] = bX + 16 + sample / 10;
                	}
                	if (y > 0) {
                		mesh[index + 3] = bY - sample / 10;
                	}
                	
                	if (x < (gridWidth - 1)) {
                		mesh[index + 2 + (gridWidth + 1) * 2] = bX + 16 + sample / 10;
                	}
                	if (y < (gridHeight - 1)) {
                		mesh[index + 3 + (gridWidth + 1) * 2] = bY + 16 + sample / 10;
                	}
                	
                	if (x > 0) {
                		mesh[index + (gridWidth + 1) * 2] = bX - sample / 10;
                	}
                	if (y < (gridHeight - 1)) {
                		mesh[index + 1 + (gridWidth + 1) * 2] = bY + 16 + sample / 10;
                	}
                }
            }
        }
	}
	
    /**
     * Adds a disturbance around the given point
     */
	public static void disturb(int cX, int cY) {
        int sample = strength;
        
        // Converts pixels to cells. The loops then cover 2 * radius cells per side, so radius 1 at
        // cell 5 touches cells 4 and 5, and any cell outside the grid is skipped.
        cX = cX >> 4;
        cY = cY >> 4;
        
        for (int y = cY - radius; y < (cY + radius); y++) {
            for (int x = cX - radius; x < (cX + radius); x++) {
            	if (y >= 0 && y < gridHeight && x >= 0 && x < gridWidth) {
                    buffer[currentOffset + y * gridWidth + x] += sample;
            	}
            }
        }
	}

    /**
     * Draws the bitmap distorted by the mesh
     */
	public static void draw(Canvas canvas, Bitmap overlay) {
		canvas.drawBitmapMesh(overlay, gridWidth, gridHeight, mesh, 0, null, 0, null);
	}
	
    /**
     * Sets up the buffers and the initial mesh for the given size
     */
	public static void setup(int thisWidth, int thisHeight, int thisRadius) {
		
		width = thisWidth;
		height = thisHeight;
		gridWidth = width >> 4;
		gridHeight = height >> 4;

		radius = thisRadius;
		strength = 50;
		// Holds two grids, each with a padding row above and below: the first starts at gridWidth
		// and the second at gridWidth * (gridHeight + 3).
		buffer = new short[gridWidth * (gridHeight + 2) * 2];
		currentOffset = gridWidth;
		previousOffset = gridWidth * (gridHeight + 3);
		
        mesh = new float[(gridWidth + 1) * (gridHeight + 1) * 2];
        // Only the border vertices are placed here; interior ones stay 0 until step() writes them.
        for (int y = 0; y <= gridHeight; y++) {
            mesh[(gridWidth + 1) * y * 2] = 0;
            mesh[(gridWidth + 1) * y * 2 + 1] = (y << 4);
            mesh[((gridWidth + 1) * y) * 2 + gridWidth * 2] = (gridWidth << 4);
            mesh[((gridWidth + 1) * y) * 2 + gridWidth * 2 + 1] = (y << 4);
        }
        for (int x = 0; x <= gridWidth; x++) {
            mesh[x * 2] = (x << 4);
            mesh[x * 2 + 1] = 0;
            mesh[x * 2 + gridHeight * (gridWidth + 1) * 2] = (x << 4);
            mesh[x * 2 + gridHeight * (gridWidth + 1) * 2 + 1] = (gridHeight << 4);
        }
	}
}
