/*
 * Holds the orientation values stored by StyleSaveUtil and the reading backgrounds indexed by the
 * theme setting.
 */
package com.evmerel.wjc.bbreader.utils;

import com.beldarel.readeroid.R;

import java.util.Arrays;
import java.util.List;

public class Constants {
	/**
	 * These strings are compared with equals against the saved value, so changing one makes
	 * settings saved earlier read differently.
	 */
	public static final String SCREEN_PORT = "port";
	public static final String SCREEN_LAND = "land";

	/**
	 * 阅读背景，下标即主题（0 日间，1 夜间），与 zwcolor、orcolor、redcolor 的下标一致
	 */
	public static final List<Integer> READ_BG_LIST = Arrays.asList(R.drawable.readbg0, R.drawable.readbg_dark);
}
