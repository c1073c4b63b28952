package com.beldarel.bbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beldarel.bbreader.modules.shelf.MainShelfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
    }

    @Test
    public void showsSplashThenOpensMainShelfAndFinishes() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        View content = ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(content.getBackground());
        assertNull(shadow.getNextStartedActivity());

        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(MainShelfActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
