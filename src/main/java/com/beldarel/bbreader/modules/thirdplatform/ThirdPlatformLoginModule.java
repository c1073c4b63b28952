/*
 * Wraps the Baidu social login SDK to sign in through Sina Weibo, QQ or Renren, fetch the user's
 * profile, report which platform is logged in, and sign out. initialize must run first, because
 * every other call uses the static socialLogin it sets. Platform ids are mapped to SDK ids through
 * EnumSupportedPlatform, and SDK responses are parsed into UserInfo. A successful login or profile
 * query goes to the caller's callback and then, through the singleton instance, to every
 * registered observer. logout clears tokens and notifies observers the same way.
 */
package com.beldarel.bbreader.modules.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.social.core.BaiduSocialException;
import com.baidu.social.core.BaiduSocialListener;
import com.baidu.sociallogin.BaiduSocialLogin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

public class ThirdPlatformLoginModule implements IThirdPlatformAccountEventsHandler{

    /**
     * CopyOnWriteArraySet lets observers register or remove themselves during a notification loop
     * without a ConcurrentModificationException, and adding the same handler twice keeps only one.
     */
    private static Set<IThirdPlatformAccountEventsHandler> observers =
            new CopyOnWriteArraySet<IThirdPlatformAccountEventsHandler>();

    private static BaiduSocialLogin socialLogin;
    /**
     * Used only to relay events to the observers through its interface methods.
     */
    private static ThirdPlatformLoginModule instance = new ThirdPlatformLoginModule();

    public static void registerObserver(IThirdPlatformAccountEventsHandler accountEventsHandler) {
        observers.add(accountEventsHandler);
    }

    public static void removeObserver(IThirdPlatformAccountEventsHandler accountEventsHandler) {
        observers.remove(accountEventsHandler);
    }

    public static void initialize(Context context) {
        socialLogin = BaiduSocialLogin.getInstance(
                context, Config.AppKey);
    }

    public static String getLogonThirdPlatformId() {

        // Checked in a fixed order (QQ, then Sina, then Renren), and the first valid token wins;
        // for example, valid QQ and Sina tokens give TencentZone.
        if (socialLogin.isAccessTokenValid("qqdenglu")) {
            return EnumSupportedPlatform.TencentZone;
        } else if (socialLogin.isAccessTokenValid("sinaweibo")) {
            return EnumSupportedPlatform.SinaWeibo;
        } else if (socialLogin.isAccessTokenValid("renren")) {
            return EnumSupportedPlatform.Renren;
        }
        return EnumSupportedPlatform.None;
    }

    public static boolean hasThirdPlatformLogon() {
        return !EnumSupportedPlatform.None.
                equals(getLogonThirdPlatformId());
    }

    public static void queryUserInfoAsync(
            Context context,
            String platformId,
            final IQueryUserInfoEventsHandler callback) {

        // None or an unknown id throws RuntimeException here, before any SDK call, and the
        // callback is never called.
        String baiduThirdPlatformId = EnumSupportedPlatform.
                getSdkPlatformId(platformId);
        socialLogin.getUserInfoWithShareType(context, baiduThirdPlatformId, new BaiduSocialListener() {
            @Override
            public void onError(BaiduSocialException baiduSocialException) {

                // The SDK's own error code is forwarded, so ErrorCode.getErrorDescription gives
                // the generic message for codes it does not list.
                callback.onQueryUserInfoError(
                        baiduSocialException, baiduSocialException.getErrorCode());

            }

            @Override
            public void onAuthComplete(Bundle bundle) {
            }

            @Override
            public void onApiComplete(String response) {
                try {
                    UserInfo userInfo = new UserInfo(response);
                    callback.onQueryUserInfoResultArrive(userInfo);
                    // The caller is told first; observers then get onLogin, not onUserInfoQueried.
                    instance.onLogin(userInfo);

                } catch (JSONException ex) {
                    // A response that fails to parse reports code 500, and observers are not
                    // notified.
                    callback.onQueryUserInfoError(ex, ErrorCode.CallbackResultDataError);
                }
            }
        });
    }

    public static void loginAsync(
            Activity activity,
            String platformId,
            final ILoginEventsHandler callback) {

        String baiduThirdPlatformId = EnumSupportedPlatform.
                getSdkPlatformId(platformId);
        socialLogin.authorize(
                activity,
                baiduThirdPlatformId,
                new BaiduSocialListener() {

                    @Override
                    public void onError(BaiduSocialException baiduSocialException) {

                        callback.onLoginError(
                                baiduSocialException, baiduSocialException.getErrorCode());

                    }

                    @Override
                    public void onAuthComplete(Bundle bundle) {
                    }

                    @Override
                    public void onApiComplete(String response) {

                        try {
                            UserInfo userInfo = new UserInfo(response);
                            callback.onLoginResult(userInfo);
                            // Same order as the profile query: caller callback first, then
                            // observers.
                            instance.onLogin(userInfo);

                        } catch (JSONException ex) {
                            // On a parse failure the caller gets code 500 and no observer is told
                            // of a login.
                            callback.onLoginError(ex, ErrorCode.CallbackResultDataError);
                        }

                    }
                });
    }

    public static void logout() {
        socialLogin.cleanAllAccessToken();
        // Observers are told only after the tokens are cleared.
        instance.onLogout();
    }

    @Override
    public void onLogin(UserInfo userInfo) {
        // Observers are called in the set's iteration order, and an exception thrown by one stops
        // the loop for the rest.
        for (IThirdPlatformAccountEventsHandler observer : observers) {
            observer.onLogin(userInfo);
        }
    }

    @Override
    public void onUserInfoQueried(UserInfo userInfo) {
        for (IThirdPlatformAccountEventsHandler observer : observers) {
            observer.onUserInfoQueried(userInfo);
        }
    }

    @Override
    public void onLogout() {
        for (IThirdPlatformAccountEventsHandler observer : observers) {
            observer.onLogout();
        }
    }

}
