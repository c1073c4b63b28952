/*
 * Observer events broadcast to listeners on login, profile query and logout.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public interface IThirdPlatformAccountEventsHandler  {

    void onLogin(UserInfo userInfo);
    void onUserInfoQueried(UserInfo userInfo);
    void onLogout();

}
