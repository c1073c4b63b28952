/*
 * Builds the launcher activity without BehindCheck, so the whole startup runs as it does on a
 * device.
 */
package com.beldarel.bbreader;

import com.beldarel.store.BookStoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start in its host: Robolectric creates the launcher activity as Android would.
 * Run only on demand (see README); the signature check ends the process. The book store stand-in
 * runs for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BookStoreServer.ensureStarted();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }
}
