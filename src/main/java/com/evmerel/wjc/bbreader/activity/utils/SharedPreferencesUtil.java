/*
 * Process-wide singleton over the private "config" SharedPreferences file. newInstance creates it
 * on the first call, so later calls ignore their Context argument. Each setter opens an editor and
 * commits synchronously. Each getter returns false, 0 or null when the key is missing.
 */
package com.evmerel.wjc.bbreader.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取保存 SharedPreferences
 */
public class SharedPreferencesUtil {

	SharedPreferences sp;
	SharedPreferences.Editor editor;
	public static final String KEY_NOT_FIRST_RUN = "run not first";

	private static SharedPreferencesUtil instance = null;

	public static SharedPreferencesUtil newInstance(Context ctx) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(ctx);
		}
		return instance;
	}
	
	private SharedPreferencesUtil(Context ctx) {
		// Uses the application context so the singleton does not keep an Activity alive.
		sp = ctx.getApplicationContext().getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}

	public void setBoolean(String key, boolean value) {
		if (sp != null) {
			// commit writes on the calling thread before returning, so a later get sees the new
			// value.
			editor = sp.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public boolean getBoolean(String key) {
		return sp != null ? sp.getBoolean(key, false) : false;
	}

	public void setFloat(String key, float value) {
		if (sp != null) {
			editor = sp.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	public float getFloat(String key) {
		return sp != null ? sp.getFloat(key, 0) : 0;
	}

	public void setInt(String key, int value) {
		if (sp != null) {
			editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public int getInt(String key) {
		return sp != null ? sp.getInt(key, 0) : 0;
	}

	public void setLong(String key, long value) {
		if (sp != null) {
			editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * Reads a long, defaulting to 0 when the key is absent.
	 */
	public long getLogn(String key) {
		return sp != null ? sp.getLong(key, 0) : 0;
	}

	public void setString(String key, String value) {
		if (sp != null) {
			editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public String getString(String key) {
		return sp != null ? sp.getString(key, null) : null;
	}

}
