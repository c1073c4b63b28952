package com.evmerel.wjc.bbreader.activity.utils;

/**
 * 定义静态常量标识bottomBar 信息、首页、设置按钮
 */
public class View_Util {
	/**
	 * Values 0 to 2 identify bottom bar tabs and must stay distinct.
	 */
	public static final int Information = 0;// 信息
	public static final int Home = 1;// 首页
	public static final int Set = 2;// 设置
}
