/*
 * Each execute decodes the file again at full size, so a RelaySoftReference reload pays the whole
 * decode every time.
 */
package com.dradator.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file; null when the file is missing or not an image.
 */
public class GetImageFileResultAction implements ResultAction<Bitmap> {
	private final String path;

	public GetImageFileResultAction(String path) {
		this.path = path;
	}

	@Override
	public Bitmap execute() {
		return BitmapFactory.decodeFile(path);
	}
}
