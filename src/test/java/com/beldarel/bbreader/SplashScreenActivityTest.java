/*
 * Checks the splash screen's timing and lifecycle under Robolectric, after BehindCheck.start().
 * One test waits for the delayed move to the shelf; the other records which lifecycle callbacks
 * the application hears.
 */
package com.beldarel.bbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.beldarel.bbreader.modules.shelf.MainShelfActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
    }

    @Test
    public void showsSplashThenOpensMainShelfAndFinishes() throws Exception {
        // The clock starts before setup, so the 1500 ms bound below includes creation time.
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        View content = ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Right after setup, the splash shows a background and has started nothing yet.
        assertNotNull(content.getBackground());
        assertNull(shadow.getNextStartedActivity());

        Intent next = null;
        // Polls every 50 ms for up to 10 seconds, idling the main looper so that delayed posts
        // run.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
        }
        assertNotNull(next);
        // The shelf must not open sooner than 1500 ms after the splash was built.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(MainShelfActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resumeAndPauseReachTheFramework() {
        final List<String> heard = new ArrayList<String>();
        // Application callbacks hear every activity. Only started, resumed and paused are
        // recorded, so the expected list holds exactly those, in order.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) { heard.add("started"); }
            public void onActivityResumed(Activity a) { heard.add("resumed"); }
            public void onActivityPaused(Activity a) { heard.add("paused"); }
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // setup() runs create, start and resume, and pause() adds the last entry.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        assertEquals(Arrays.asList("started", "resumed", "paused"), heard);
    }
}
