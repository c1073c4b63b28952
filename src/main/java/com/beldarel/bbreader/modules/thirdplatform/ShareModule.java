/*
 * Opens the social share menu for a title, text and link through the Baidu share SDK. initialize
 * builds the SDK object with Config.AppKey, keeps its share UI interface in static fields, enables
 * Weixin with WX_APP_ID and turns on the SDK logger. shareText calls initialize itself on every
 * use, so the statics are set before the menu shows. The share result is only logged, and the API
 * response is shown as a toast. setCustomStyle fills the SDK's shared ShareUIConfiguration with
 * three styled pages.
 */
package com.beldarel.bbreader.modules.thirdplatform;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.dradator.common.AppBase;
import com.dradator.common.log.LogRoot;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.SocialShareLogger;
import com.baidu.sharesdk.ui.BaiduSocialShareUserInterface;
import com.baidu.sharesdk.ui.ShareUIConfiguration;
import com.baidu.sharesdk.ui.ShareUIElement;
import com.baidu.sharesdk.ui.ShareUIPage;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;

public class ShareModule {

    /**
     * Set only by initialize, and null until it first runs.
     */
    private static BaiduSocialShare socialShare;
    private static BaiduSocialShareUserInterface socialShareUiInstance;
    public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static void initialize(Context context) {

        socialShare =
                BaiduSocialShare.
                        getInstance(
                                context,
                                com.beldarel.bbreader.modules.thirdplatform.Config.AppKey);
        socialShareUiInstance =
                socialShare.
                        getSocialShareUserInterfaceInstance();

        socialShare.supportWeixin(WX_APP_ID);
        SocialShareLogger.on();
    }

    public static void shareText(String title, String content, String url) {

        // Re-runs initialize on each share with the application context, so the static SDK fields
        // are reassigned every time.
        initialize(AppBase.getContext());

        ShareContent shareContent = new ShareContent();
        shareContent.setContent(content);
        shareContent.setTitle(title);
        shareContent.setUrl(url);

        // The menu is shown over AppBase.getCurrentActivity(), with "theme_style" passed as the
        // theme name.
        socialShareUiInstance.showShareMenu(
                AppBase.getCurrentActivity(),
                shareContent,
                "theme_style",
                new ShareListener() {
                    @Override
                    public void onAuthComplete(Bundle bundle) {
                        LogRoot.getLogger().info("share menu...onAuthComplete");
                    }

                    @Override
                    public void onApiComplete(String responses) {
                        LogRoot.getLogger().info("share menu...onApiComplete");
                        // The raw response string is shown to the user unchanged.
                        MessageNotifyToolkit.showToast(responses);
                    }

                    @Override
                    public void onError(BaiduShareException error) {
                        // A failed share is only logged; the user sees no message.
                        LogRoot.getLogger().error(error);
                    }
                });

    }

    /**
     * Builds three pages in the shared ShareUIConfiguration singleton, each with elements given
     * drawables looked up by name through DrawableUtils. Every element except the return icon also
     * gets white text. Each element is added to its page before the page is registered with the
     * config.
     */
    private static void setCustomStyle(){
        Context context = AppBase.getContext();
        ShareUIConfiguration config = ShareUIConfiguration.getInstance();
        ShareUIPage page0 = new ShareUIPage(0);
        ShareUIElement hElement = new ShareUIElement(2);
        hElement.setTextColor(Color.WHITE);
        hElement.setBackgroundDrawable(DrawableUtils.getDrawable(context, "icon_share"));
        ShareUIElement bElement = new ShareUIElement(1);
        bElement.setTextColor(Color.WHITE);
        bElement.setBackgroundDrawable(DrawableUtils.getDrawable(context, "title_background_cof"));
        page0.addUIElement(hElement);
        page0.addUIElement(bElement);
        config.addConfigPage(page0);

        ShareUIPage page1 = new ShareUIPage(3);
        ShareUIElement hElement1 = new ShareUIElement(1);
        hElement1.setTextColor(Color.WHITE);
        hElement1.setBackgroundDrawable(DrawableUtils.getDrawable(
                context, "sharecontent_title_background"));
        ShareUIElement bElement2 = new ShareUIElement(2);
        bElement2.setTextColor(Color.WHITE);
        // The two buttons on this page share an element type and differ by resource id and
        // drawable.
        bElement2.setResourceId(2);
        bElement2.setBackgroundDrawable(DrawableUtils.getDrawable(
                context, "share_button_cancel"));
        ShareUIElement bElement3 = new ShareUIElement(2);
        bElement3.setTextColor(Color.WHITE);
        bElement3.setResourceId(4);
        bElement3.setBackgroundDrawable(DrawableUtils.getDrawable(
                context, "share_button_send"));

        page1.addUIElement(bElement2);
        page1.addUIElement(bElement3);
        page1.addUIElement(hElement1);
        config.addConfigPage(page1);

        ShareUIPage page2 = new ShareUIPage(4);
        ShareUIElement hElement2 = new ShareUIElement(2);
        hElement2.setBackgroundDrawable(DrawableUtils.getDrawable(
                context, "icon_return"));
        ShareUIElement bElement4 = new ShareUIElement(1);
        bElement4.setTextColor(Color.WHITE);
        bElement4.setBackgroundDrawable(DrawableUtils.getDrawable(
                context, "authorize_title_background"));
        page2.addUIElement(hElement2);
        page2.addUIElement(bElement4);
        config.addConfigPage(page2);
    }
}
