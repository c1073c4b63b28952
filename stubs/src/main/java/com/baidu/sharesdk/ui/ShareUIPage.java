package com.baidu.sharesdk.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu share SDK's styled menu page: a page number and its elements.
 */
public class ShareUIPage {
    final int page;
    final List<ShareUIElement> elements = new ArrayList<ShareUIElement>();

    public ShareUIPage(int page) {
        this.page = page;
    }

    public void addUIElement(ShareUIElement element) {
        elements.add(element);
    }
}
