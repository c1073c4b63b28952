/*
 * Each execute decodes the resource anew with the resources of AppBase.getContext, which is the
 * current activity while one is set and the startup context otherwise.
 */
package com.dradator.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a drawable resource of the application.
 */
public class GetResDrawableResultAction implements ResultAction<Bitmap> {
	private final int resId;

	public GetResDrawableResultAction(int resId) {
		this.resId = resId;
	}

	@Override
	public Bitmap execute() {
		return BitmapFactory.decodeResource(AppBase.getContext().getResources(), resId);
	}
}
