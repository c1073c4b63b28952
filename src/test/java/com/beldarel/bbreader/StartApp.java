package com.beldarel.bbreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start in its host: Robolectric creates the launcher activity as Android would.
 * Run only on demand (see README); the signature check ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }
}
