/*
 * Registers after super.onCreate and unregisters before super.onDestroy, so finishALlActivities
 * reaches every activity between those two points.
 */
package com.dradator.common;

import android.os.Bundle;

/**
 * An AnderBaseActivity that ActivityManager tracks from create to destroy.
 */
public abstract class ManagedAnderBaseActivity extends AnderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
