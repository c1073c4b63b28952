package com.baidu.sharesdk;

import android.content.Context;

import com.baidu.sharesdk.ui.BaiduSocialShareUserInterface;

/**
 * Stand-in for the Baidu share SDK's entry point: one instance per app key, which hands out the
 * share menu and keeps the WeChat app id it was given.
 */
public class BaiduSocialShare {
    private static BaiduSocialShare instance;

    private final String appKey;
    private String weixinAppId;

    private BaiduSocialShare(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized BaiduSocialShare getInstance(Context context, String appKey) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new BaiduSocialShare(appKey);
        }
        return instance;
    }

    public BaiduSocialShareUserInterface getSocialShareUserInterfaceInstance() {
        return new BaiduSocialShareUserInterface();
    }

    public void supportWeixin(String appId) {
        weixinAppId = appId;
    }
}
