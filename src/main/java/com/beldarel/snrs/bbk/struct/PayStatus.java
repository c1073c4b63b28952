/*
 * Integer codes for a chapter's payment state, stored as plain ints, so any value is accepted.
 */
package com.beldarel.snrs.bbk.struct;

public class PayStatus {
	//该章节无需付费信息
	public static final int Unspecific = 0;
	//该章节无需付费，免费阅读
	public static final int Free = 1;
	//该章节需要付费
	public static final int NeedPay = 2;
	//该章节已付费
	public static final int Payed = 3;
}
