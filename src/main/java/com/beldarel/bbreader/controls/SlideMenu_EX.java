/*
 * A RelativeLayout whose setLayoutParams(int) overload sets the given pixel width and makes the
 * height fill the parent.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The slide menu that SliderPanel places; its width is given in pixels.
 */
public class SlideMenu_EX extends RelativeLayout
{
    public SlideMenu_EX(Context context)
    {
        super(context);
    }

    /**
     * This is an overload, not an override; the framework's setLayoutParams(LayoutParams) stays
     * callable.
     */
    public void setLayoutParams(int width)
    {
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
