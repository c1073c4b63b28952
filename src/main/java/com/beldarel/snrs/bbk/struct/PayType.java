/*
 * Here Free is 0, but in PayStatus it is 1, so the codes must not be mixed.
 */
package com.beldarel.snrs.bbk.struct;

public class PayType {
	//该章节为免费章节
	public static final int Free=0;
	//该章节需要付费，才可进行阅读
	public static final int NeedPay=1;
}
