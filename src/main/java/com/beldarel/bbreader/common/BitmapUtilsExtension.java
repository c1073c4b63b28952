/*
 * Builds a new RGB_565 bitmap of the requested size by repeating a tile across it, starting at the
 * top-left corner and filling row by row.
 */
package com.beldarel.bbreader.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtilsExtension {
	public static Bitmap createTiledBitmap(Bitmap tileBitmap, int expectedWidth, int expectedHeight) {
		int bitmapWidth = tileBitmap.getWidth();
		int bitmapHeight = tileBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The canvas clips tiles at the right and bottom edges: a 100x60 tile on a 250x130 bitmap
		// is drawn at x 0, 100, 200 and y 0, 60, 120, nine times in all.
		for (int drawStartY = 0; drawStartY < expectedHeight; drawStartY+=bitmapHeight) {
			for (int drawStartX = 0; drawStartX < expectedWidth; drawStartX+=bitmapWidth) {
				canvas.drawBitmap(tileBitmap, drawStartX, drawStartY, null);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
}
