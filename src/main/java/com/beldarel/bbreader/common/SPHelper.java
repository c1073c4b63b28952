/*
 * Stores and reads typed values in one private SharedPreferences file through a lazily created
 * singleton bound to the application context. Every setter writes synchronously with commit, so
 * the value is on disk when the call returns and the next read sees it.
 */
package com.beldarel.bbreader.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradator.common.AppBase;

/**
 * The app's shared preferences, one file for the whole app.
 */
public class SPHelper {

    private static final String PREFS_NAME = "bbreader_prefs";
    private static SPHelper instance;

    private final SharedPreferences prefs;

    private SPHelper(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on the first call create only one instance. AppBase
     * must already hold a context, because getAppContext dereferences it.
     */
    public static synchronized SPHelper getInstance() {
        if (instance == null) {
            instance = new SPHelper(AppBase.getAppContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
