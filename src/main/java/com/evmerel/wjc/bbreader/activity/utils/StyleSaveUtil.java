/*
 * Wraps a SharedPreferencesUtil instance with one getter and setter pair per reading setting.
 * Getters substitute defaults when nothing usable is stored, and setters write straight through.
 */
package com.evmerel.wjc.bbreader.activity.utils;

import android.content.Context;

import com.evmerel.wjc.bbreader.utils.Constants;

/**
 * 阅读设置（横竖屏、字号、亮度、背景）的保存与读取，存于 SharedPreferencesUtil
 */
public class StyleSaveUtil {

	private static final String KEY_SCREEN = "read_screen";
	private static final String KEY_FONTSIZE = "read_fontsize";
	private static final String KEY_LIGHT = "read_light";
	private static final String KEY_READBG = "read_bg";

	private final Context context;
	private final SharedPreferencesUtil sp;

	public StyleSaveUtil(Context context) {
		this.context = context;
		this.sp = SharedPreferencesUtil.newInstance(context);
	}

	public String getScreenswitch() {
		String screen = sp.getString(KEY_SCREEN);
		// An absent screen value reads as portrait, which matches Constants.SCREEN_PORT.
		return screen == null ? Constants.SCREEN_PORT : screen;
	}

	public void setScreenswitch(String screen) {
		sp.setString(KEY_SCREEN, screen);
	}

	// 未设置时为中号字
	public int getFontsize() {
		int size = sp.getInt(KEY_FONTSIZE);
		// A stored 0 counts as unset, so a size of 0 is never returned.
		return size == 0 ? DisplayUtil.getFontMiddle(context) : size;
	}

	public void setFontsize(int size) {
		sp.setInt(KEY_FONTSIZE, size);
	}

	// 亮度 1-100，未设置时为 50
	public int getlight() {
		int light = sp.getInt(KEY_LIGHT);
		// Likewise, a light of 0 cannot be kept; it reads back as 50.
		return light == 0 ? 50 : light;
	}

	public void setlight(int light) {
		sp.setInt(KEY_LIGHT, light);
	}

	// 背景主题：0 日间，1 夜间
	public int getreadbg() {
		// No default is substituted here; the value is used as the index into
		// Constants.READ_BG_LIST.
		return sp.getInt(KEY_READBG);
	}

	public void setreadbg(int readbg) {
		sp.setInt(KEY_READBG, readbg);
	}
}
