/*
 * Keeps a static list of activities that register on create and leave on destroy, guarded by the
 * class lock.
 */
package com.dradator.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live ManagedAnderBaseActivity instances so that they can all be finished at once.
 */
public class ActivityManager {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishALlActivities() {
		List<Activity> copy;
		synchronized (ActivityManager.class) {
			// The list is copied and cleared under the lock, while finish runs outside it on the
			// copy. removeActivity calls made during finishing therefore never touch the list
			// being iterated.
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
