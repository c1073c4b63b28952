/*
 * Sends ILogger messages to the Android log under the tag "spy" at info, warning or error level;
 * for an exception it logs the message and prints the stack trace.
 */
package com.dradator.common.log;

import android.util.Log;

// android 系统下的默认 Logger
public class DefaultLogger implements ILogger {

	@Override
	public void info(String msg) {
		Log.i("spy", msg);
	}

	@Override
	public void warn(String msg) {
		Log.w("spy", msg);
	}

	@Override
	public void error(String msg) {
		Log.e("spy", msg);
	}

	@Override
	public void error(Exception ex) {
		try {
			Log.e("spy", ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			ex.printStackTrace();
		}
	}

}
