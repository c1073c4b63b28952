package com.evmerel.wjc.bbreader.activity.utils;

/**
 * 对文本内容进行排版
 *
 */
public class BookPageUtils {
	public final static char EMPTY_CHAR = '\u0000';	// 空字符
	public final static int BLANK = 12288;	// 全角空格编码
	public final static int BLANK_LINE_HEIGHT = 13;	// 默认段间距高度
	public final static int EMPTY_LINE_HEIGHT = 20;	// 空行的高度
	public final static int IGNORE_CHAR = 65533;
	
	// 判断该行是否以全角空格开头
	public static boolean checkIsParaEnd(String line) {
		// 条件：非空行，且第一个字是全角空格
		if (line != null && !"".equals(line) && (int) line.charAt(0) == BLANK)
			return true;
		return false;
	}

}
