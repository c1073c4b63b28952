/*
 * Horizontal scroll view that forwards each scroll change to one optional listener after the base
 * class has handled it.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEx extends HorizontalScrollView {

    public static interface ScrollChangedEventHandler {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null turns forwarding off.
     */
    private ScrollChangedEventHandler scrollChangedHandler;

    /**
     * Only the attribute-set constructor exists, so the view can be built only with attributes, as
     * during layout inflation.
     */
    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setOnScrollChangedHandler(
            ScrollChangedEventHandler scrollChangedHandler) {
        this.scrollChangedHandler = scrollChangedHandler;
    }

    private void initialize() {

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedHandler != null) {
            scrollChangedHandler.onScrollChanged(l, t, oldl, oldt);
        }
    }

}
