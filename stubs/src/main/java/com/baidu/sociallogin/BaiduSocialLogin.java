package com.baidu.sociallogin;

import android.content.Context;
import android.os.Bundle;

import com.baidu.social.core.BaiduSocialException;
import com.baidu.social.core.BaiduSocialListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Sign-in stand-in for Baidu social login. The signed-in user is the JSON that the system property
 * baidu.social.user holds (keys username, social_uid, sex, tinyurl); without it every call fails
 * with error 10002. A platform's token is valid after a successful authorize.
 */
public class BaiduSocialLogin {
    public static final String USER_PROPERTY = "baidu.social.user";
    private static BaiduSocialLogin instance;

    private final Set<String> validTokens = new HashSet<String>();

    public static synchronized BaiduSocialLogin getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new BaiduSocialLogin();
        }
        return instance;
    }

    public void authorize(Context context, String platform, BaiduSocialListener listener) {
        // the token is kept once authorized, before the user info is answered
        if (System.getProperty(USER_PROPERTY) != null) {
            synchronized (validTokens) {
                validTokens.add(platform);
            }
        }
        answer(listener);
    }

    public void getUserInfoWithShareType(Context context, String platform, BaiduSocialListener listener) {
        answer(listener);
    }

    public boolean isAccessTokenValid(String platform) {
        synchronized (validTokens) {
            return validTokens.contains(platform);
        }
    }

    public void cleanAllAccessToken() {
        synchronized (validTokens) {
            validTokens.clear();
        }
    }

    private void answer(BaiduSocialListener listener) {
        String user = System.getProperty(USER_PROPERTY);
        if (user == null) {
            listener.onError(new BaiduSocialException(10002, "network error"));
            return;
        }
        listener.onAuthComplete(new Bundle());
        listener.onApiComplete(user);
    }
}
