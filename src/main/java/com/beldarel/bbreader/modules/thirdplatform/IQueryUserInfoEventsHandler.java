/*
 * Caller callback for a profile query: the parsed profile, or the exception and its code.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public interface IQueryUserInfoEventsHandler {

    void onQueryUserInfoResultArrive(UserInfo userInfo);

    void onQueryUserInfoError(Exception error,int errorCode);
}
