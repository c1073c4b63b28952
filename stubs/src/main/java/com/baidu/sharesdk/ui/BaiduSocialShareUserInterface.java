package com.baidu.sharesdk.ui;

import android.app.Activity;

import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.SocialShareLogger;

/**
 * Stand-in for the Baidu share SDK's share menu. No platform can be reached, so showing the menu
 * shares at once: the listener's onApiComplete gets a short text built from the content.
 */
public class BaiduSocialShareUserInterface {

    public void showShareMenu(Activity activity, ShareContent content, String theme, ShareListener listener) {
        String text = content.getTitle() + ": " + content.getContent()
                + (content.getUrl() == null ? "" : " " + content.getUrl());
        SocialShareLogger.log("shared " + text);
        listener.onApiComplete(text);
    }
}
