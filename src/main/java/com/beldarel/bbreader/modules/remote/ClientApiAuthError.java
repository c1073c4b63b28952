/*
 * Checked exception that carries a rejected server reply, or a failure, to callers as the error of
 * a RemoteResult.
 */
package com.beldarel.bbreader.modules.remote;

import com.beldarel.bbreader.modules.remote.data.ResponseBasicParameter;

public class ClientApiAuthError extends Exception {

	private static final long serialVersionUID = -5290727235389717428L;

	public ClientApiAuthError() {
	}

	public ClientApiAuthError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClientApiAuthError(String detailMessage) {
		super(detailMessage);
	}

	public ClientApiAuthError(Throwable throwable) {
		super(throwable);
	}

	public ClientApiAuthError(ResponseBasicParameter respBasic) {
		// The message is the auth result then the error code, comma-joined: auth result 201 with
		// errcode 0 gives "201,0".
		super(respBasic.getAuthResult() + "," + respBasic.getErrcode());
	}

}
