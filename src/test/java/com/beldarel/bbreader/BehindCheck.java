/*
 * Prepares a Robolectric test. start() registers the Ioc singletons that app code resolves and
 * returns the application context. waitUntil polls a condition while draining the main looper, and
 * expectExit turns System.exit into an exception the test can check. Tests call start() before
 * touching app code, because the registrations and AppBase's context are what that code resolves.
 */
package com.beldarel.bbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.config.AppInfo;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKFilesPool;
import com.beldarel.bbreader.modules.remote.DefaultRemoteSrvProxy;
import com.beldarel.bbreader.modules.thirdplatform.ThirdPlatformLoginModule;
import com.beldarel.bbreader.reading.fonts.FontsManager;
import com.beldarel.bbreader.reading.fonts.IFontsManager;
import com.beldarel.store.BookStoreServer;
import com.dradator.common.AppBase;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Tests begin behind the signature check: AppModule is marked alive, so no activity runs
 * onStartup, and the steps that onStartup takes after the check are performed here. The book
 * store stand-in is started first, before anything reads OnlineConfiguration.
 */
public class BehindCheck {

    public static Context start() throws Exception {
        BookStoreServer.ensureStarted();
        Context ctx = RuntimeEnvironment.getApplication();
        AppBase.setContext(ctx);
        Field hasAlive = AppModule.class.getDeclaredField("hasAlive");
        // Reflection is needed because the field is not accessible here; null works as the target
        // because the field is static.
        hasAlive.setAccessible(true);
        hasAlive.setBoolean(null, true);
        // The proxy and the files pool are registered before the font manager is resolved and told
        // to load.
        Ioc.registerSingleInstance(new DefaultRemoteSrvProxy());
        Ioc.registerSingleInstance(new BBKFilesPool());
        Ioc.registerSingleInstance(new FontsManager());
        // Font loading is asynchronous, so start() may return before it completes.
        Ioc.resolve(IFontsManager.class).loadFontsAsync();
        ThirdPlatformLoginModule.initialize(ctx);
        BlendAccount.Instance.initialize();
        AppInfo.recordAppInfo();
        return ctx;
    }

    /** Runs the main looper until the condition holds, for callbacks that arrive from other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long start = System.currentTimeMillis();
        while (!condition.call()) {
            // The condition is checked first, so one that already holds returns at once; after
            // about 10 seconds the assertion fails the test.
            assertTrue("timed out", System.currentTimeMillis() - start < 10000);
            Thread.sleep(20);
            // Idling the main looper runs the runnables that background callbacks posted, such as
            // runOnUiThread ones.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the action, which must end the app with System.exit(0); the exit is stopped here. */
    public static void expectExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The status goes into the message so that the catch below can require it to be 0.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the catch below does not take, so a missing
            // exit fails the test.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }
}
