/*
 * Returns the default display's width and height in pixels, in that order.
 */
package com.evmerel.wjc.bbreader.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class StringUtils {

	/**
	 * 屏幕宽高（像素）：{宽, 高}
	 */
	public static int[] getScreenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
