/*
 * Wraps a single SlideMenu_EX in a relative layout, created during construction and given the
 * screen width through its setLayoutParams.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dradator.common.ScreenInfo;

public class SliderPanel extends RelativeLayout
{
    public SliderPanel(Context context)
    {
        super(context);
        initialize();
    }

    private void initialize()
    {
        final SlideMenu_EX slider = new SlideMenu_EX(getContext());
        slider.setLayoutParams(ScreenInfo.getScreenWidth());
        addView(slider);
    }

    public void setMainView()
    {
    }
}
