/*
 * Gson-mapped response envelope that pairs the shared auth-result and error-code block with a
 * payload of any type T; each field is marked @Expose so Gson includes it when set to require the
 * annotation.
 */
package com.beldarel.bbreader.modules.remote.data;

import com.google.gson.annotations.Expose;

public class ResponseGeneric<T> {
	@Expose
	private ResponseBasicParameter responseBasic;
	@Expose
	private T extraParam;
	
	public ResponseBasicParameter getResponseBasic() {
		return responseBasic;
	}
	
	public void setResponseBasic(ResponseBasicParameter responseBasic) {
		this.responseBasic = responseBasic;
	}
	
	public T getExtraParam() {
		return extraParam;
	}
	
	public void setExtraParam(T extraParam) {
		this.extraParam = extraParam;
	}
	
}
