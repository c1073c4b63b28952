/*
 * Caller callback for a login: profile on success, or the exception and its code.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public interface ILoginEventsHandler {

    void onLoginResult(UserInfo userInfo);

    void onLoginError(Exception error,int errorCode);
}
