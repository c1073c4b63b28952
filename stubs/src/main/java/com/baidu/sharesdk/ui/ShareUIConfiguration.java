package com.baidu.sharesdk.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu share SDK's menu style: the one configuration keeps the styled pages.
 */
public class ShareUIConfiguration {
    private static final ShareUIConfiguration instance = new ShareUIConfiguration();

    final List<ShareUIPage> pages = new ArrayList<ShareUIPage>();

    public static ShareUIConfiguration getInstance() {
        return instance;
    }

    public void addConfigPage(ShareUIPage page) {
        pages.add(page);
    }
}
