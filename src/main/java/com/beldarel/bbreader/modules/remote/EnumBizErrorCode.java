/*
 * Integer codes the server puts in a reply's auth result and errcode fields, with the two checks
 * that decide whether a reply counts as successful.
 */
package com.beldarel.bbreader.modules.remote;

public class EnumBizErrorCode {
	
	public final static int NotError = 0;
	
	public static boolean hasCodeError(int errorCode) {
		// Any non-zero errcode is an error, including codes not listed below.
		return errorCode != NotError;
	}
	
	public static boolean hasResponseAuthOk(int authResult) {
		return authResult == EnumBizErrorCode.ResponseAuth.OK;
	}
	
	
	public static class Common {
		public final static int InternalPersistError = 10;
	}
	
	public static class ResponseAuth {
		public final static int OK = 0;
		public final static int TokenExpired = 201;
		public final static int BadToken = 202;
	}
	
	public static class Account {
		public final static int SubmitWrongAccountInfo = 100;
		public final static int ModifyButAccountNotExists = 101;
	}
	
	
}
