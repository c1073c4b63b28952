package com.beldarel.bbreader.modules.remote.data;

import com.google.gson.annotations.Expose;

/**
 * Data structure definition for the HTTP access interface: Response Basic parameters
 *
 */
public class ResponseBasicParameter {
	/**
	 * 认证结果
	 */
	@Expose
	private int authResult;
	
	/**
	 * 响应错误码
	 */
	@Expose
	private int errcode;
	
	/**
	 * Both values are primitives, so they stay 0 when the field is missing from the parsed
	 * response.
	 */
	public int getAuthResult() {
		return authResult;
	}
	
	public void setAuthResult(int authResult) {
		this.authResult = authResult;
	}
	
	public int getErrcode() {
		return errcode;
	}
	
	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
}
