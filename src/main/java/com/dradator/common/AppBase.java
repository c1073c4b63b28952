/*
 * Holds static references the app sets: the startup context, the activity in front, and a lazily
 * created main-thread Handler. setContext must run before getAppContext, getString or getColor,
 * which use the stored context directly. getContext prefers the current activity, which
 * setCurrentActivity and releaseCurrentActivity maintain.
 */
package com.dradator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide access to the application context, the current activity and the UI thread.
 */
public class AppBase {

	/** Names the download cache that RemoteObjectCache uses. */
	public static final String AppTokenName = ".bbrdata_remote";

	private static Context context;
	private static Activity currentActivity;
	private static Handler dispatcher;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/** The current activity while there is one, so that dialogs have a window; else the startup context. */
	public static Context getContext() {
		Activity current = getCurrentActivity();
		return current != null ? current : context;
	}

	public static Context getAppContext() {
		return context.getApplicationContext();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static int getColor(int resId) {
		return context.getResources().getColor(resId);
	}

	public static synchronized void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** Clears the current activity only when it is the given one. */
	public static synchronized void releaseCurrentActivity(Activity activity) {
		// Comparing by identity means that releasing an older activity after a newer one was set
		// leaves the newer one in place.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public static synchronized Activity getCurrentActivity() {
		return currentActivity;
	}

	/** Runs the action on the UI thread, at once when called there. */
	public static void runOnDispatcher(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
			return;
		}
		// The handler is created once under the class lock. Calls made on the main thread never
		// reach it.
		synchronized (AppBase.class) {
			if (dispatcher == null) {
				dispatcher = new Handler(Looper.getMainLooper());
			}
		}
		dispatcher.post(action);
	}
}
