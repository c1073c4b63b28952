/*
 * Looks up a drawable's id by its name in this app's package at run time.
 */
package com.evmerel.wjc.bbreader.utils;

import android.content.Context;

public class ResourceUtilss {

	/**
	 * 按名称查找 drawable 资源 id，找不到时为 0
	 */
	public static int getDrawableResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
