package com.baidu.sharesdk.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu share SDK's styled menu element: its type, text colour, background and
 * resource id.
 */
public class ShareUIElement {
    final int type;
    int textColor;
    Drawable background;
    int resourceId;

    public ShareUIElement(int type) {
        this.type = type;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    public void setResourceId(int id) {
        resourceId = id;
    }
}
