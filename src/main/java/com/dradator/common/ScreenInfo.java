/*
 * Static store of screen metrics shared across the app: pixel width and height fed by the base
 * activity, plus status bar and footer heights and an orientation flag set by callers, from which
 * the usable workspace size is derived.
 */
package com.dradator.common;

public class ScreenInfo {

	private static int windowStatusBarHeight;
	private static int windowFooterHeight;
	/**
	 * Defaults to portrait until setScreenLandscape is called; nothing here derives it from width
	 * and height.
	 */
	private static boolean isScreenPortrait = true;
	private static int screenWidth;
	private static int screenHeight;
	
	public static int minimizeRectLen;

	public static int getWindowStatusBarHeight() {
		return windowStatusBarHeight;
	}

	public static void setWindowStatusBarHeight(int windowStatusBarHeight) {
		ScreenInfo.windowStatusBarHeight = windowStatusBarHeight;
	}

	public static int getWindowFooterHeight() {
		return windowFooterHeight;
	}

	public static void setWindowFooterHeight(int windowFooterHeight) {
		ScreenInfo.windowFooterHeight = windowFooterHeight;
	}
	
	/**
	 * Shorter and longer side regardless of orientation, e.g. 1080x1920 gives 1080 and 1920.
	 */
	public static int getScreenMinimizeLength(){
		return Math.min(screenWidth, screenHeight);
	}

	public static int getScreenMaximizeLength(){
		return Math.max(screenWidth, screenHeight);
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
	
	public static void setScreenWidth(int widthPixels) {
		ScreenInfo.screenWidth = widthPixels;
	}

	public static void setScreenHeight(int heightPixels) {
		ScreenInfo.screenHeight = heightPixels;
	}

	public static int getWorkspaceWidth() {
		return screenWidth;
	}

	/**
	 * Portrait subtracts both bars, landscape only the status bar: height 1920, status 50, footer
	 * 100 gives 1770 in portrait and 1870 in landscape.
	 */
	public static int getWorkspaceHeight() {
		return isScreenPortrait() ? screenHeight - windowStatusBarHeight
				- windowFooterHeight : screenHeight - windowStatusBarHeight;
	}

	public static void setScreenPortrait() {
		ScreenInfo.isScreenPortrait = true;

	}

	public static void setScreenLandscape() {
		ScreenInfo.isScreenPortrait = false;
	}

	public static boolean isScreenPortrait() {
		return isScreenPortrait;
	}

}
