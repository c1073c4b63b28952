/*
 * Reads the reader page's spacing and font sizes from dimension resources, each through px, so
 * every value comes back in whole pixels for the current screen density.
 */
package com.evmerel.wjc.bbreader.activity.utils;

import android.content.Context;

import com.beldarel.readeroid.R;

/**
 * 阅读页的边距、行距和字号，取自 dimens 资源（像素）
 */
public class DisplayUtil {

	private static int px(Context context, int dimenId) {
		// getDimensionPixelSize rounds to an integer and keeps any non-zero size at least one
		// pixel.
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	// 左右边距
	public static int getLeftRightBianJu(Context context) {
		return px(context, R.dimen.read_leftright_bianju);
	}

	// 上下边距
	public static int getTopBottomBianJu(Context context) {
		return px(context, R.dimen.read_topbottom_bianju);
	}

	// 段间距
	public static int getDuanBetween(Context context) {
		return px(context, R.dimen.read_duanbetween_height);
	}

	// 行间距
	public static int getHangHeight(Context context) {
		return px(context, R.dimen.read_hang_height);
	}

	// 正文距顶部
	public static int getTopBetweenContent(Context context) {
		return px(context, R.dimen.read_topbetweencontent_height);
	}

	// 章节名距顶部
	public static int getZhangjieBetweenTop(Context context) {
		return px(context, R.dimen.read_zhangjieming_top_bianju);
	}

	public static int getZhangJieFontSize(Context context) {
		return px(context, R.dimen.read_zhangjie_font_size);
	}

	public static int getone(Context context) {
		return px(context, R.dimen.read_one);
	}

	public static int gettwo(Context context) {
		return px(context, R.dimen.read_two);
	}

	public static int getLightHeightBetween(Context context) {
		return px(context, R.dimen.read_light_height);
	}

	public static int getLightWidthBetween(Context context) {
		return px(context, R.dimen.read_light_wight);
	}

	/**
	 * These three sizes are what the menu's font buttons store as the setting; the middle one is
	 * also the default when nothing is stored.
	 */
	public static int getFontBig(Context context) {
		return px(context, R.dimen.read_text_font_size_big);
	}

	public static int getFontMiddle(Context context) {
		return px(context, R.dimen.read_text_font_size_middle);
	}

	public static int getFontSmall(Context context) {
		return px(context, R.dimen.read_text_font_size_small);
	}
}
