/*
 * Four constants for the operator kind, with OTHER for any kind not listed.
 */
package com.evmerel.wjc.bbreader.activity.utils;

//运营商类型
public enum OperatorType {
		CMCC,CU,CT,OTHER
	}
