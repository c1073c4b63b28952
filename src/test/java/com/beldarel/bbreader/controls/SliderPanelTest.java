/*
 * Builds a SliderPanel from the application context and checks that its first child is a
 * SlideMenu_EX whose layout width equals ScreenInfo's screen width.
 */
package com.beldarel.bbreader.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradator.common.ScreenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SliderPanelTest {

    @Test
    public void placesItsSlideMenuAtTheScreenWidth() {
        SliderPanel panel = new SliderPanel(RuntimeEnvironment.getApplication());
        assertTrue(panel.getChildAt(0) instanceof SlideMenu_EX);
        assertEquals(ScreenInfo.getScreenWidth(), panel.getChildAt(0).getLayoutParams().width);
    }
}
