/*
 * Runs the app's one-time startup and shutdown and starts the reader activity for a book.
 * onStartup stores the context, runs the package signature check, registers shared services in
 * Ioc, then sets up login SDKs, the account, app info and the stats SDK. The static hasAlive flag
 * is shared by all of these methods: startupOnce runs startup only while it is false, and
 * onExitApp finishes activities only while it is true. The two openBook methods differ only in
 * whether the book's id or the whole entity goes into the intent.
 */
package com.beldarel.bbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradator.common.ActivityManager;
import com.dradator.common.AppBase;
import com.dradator.common.log.LogRoot;
import com.dradator.common.security.AntiRepack;
import com.baidu.mobstat.StatService;
import com.evmerel.wjc.bbreader.activity.read.PageFlipActivity;
import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.config.AppInfo;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKFilesPool;
import com.beldarel.bbreader.modules.remote.DefaultRemoteSrvProxy;
import com.beldarel.bbreader.modules.thirdplatform.ThirdPlatformLoginModule;
import com.beldarel.bbreader.reading.fonts.FontsManager;
import com.beldarel.bbreader.reading.fonts.IFontsManager;

public class AppModule {

    /**
     * Set true at the start of onStartup and cleared by onExitApp; startupOnce and
     * hasApplicationInitialized read it.
     */
    private static boolean hasAlive = false;

    /**
     * Closes all activities through onExitApp before ending the process, so activity cleanup runs
     * first.
     */
    public static void shutdown() {
        onExitApp();
        System.exit(0);
    }

    public static void onStartup(Context ctx) {
        AppBase.setContext(ctx);
        hasAlive = true;
        autoLoggerMode();
        antiHack();
        Ioc.registerSingleInstance(new DefaultRemoteSrvProxy());
        Ioc.registerSingleInstance(new BBKFilesPool());
        Ioc.registerSingleInstance(new FontsManager());
        // Must follow the registrations above, because resolve only searches instances that are
        // already registered.
        Ioc.resolve(IFontsManager.class).loadFontsAsync();
        //initialize ThirdPlatform Sdks
        ThirdPlatformLoginModule.initialize(ctx);
        //initialize AccountManager
        BlendAccount.Instance.initialize();
        //record app info
        AppInfo.recordAppInfo();
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setAppChannel("10004");
    }

    private static void antiHack() {
        // When this check returns false the process ends at once, before any service below is
        // registered.
        boolean isFine = AntiRepack.signCurrentPackage("248ZD806827F4AZE2FBF5DE0CCD824Z2");
        if (!isFine) {
            System.exit(0);
        }
    }

    private static void autoLoggerMode() {
        // Logging is turned off only when the check passes; a build that fails it keeps logging,
        // but antiHack then exits it on the next step.
        boolean isFine = AntiRepack.signCurrentPackage("248ZD806827F4AZE2FBF5DE0CCD824Z2");
        if (isFine) {
            LogRoot.disableLog();
        }
    }

    /**
     * Calling this a second time does nothing, because the flag is cleared after the first call.
     */
    public static void onExitApp() {
        if (hasAlive) {
            ActivityManager.finishALlActivities();
            hasAlive = false;
        }
    }

    /**
     * Lets any activity start the app safely; only the first call while hasAlive is false runs
     * onStartup.
     */
    public static void startupOnce(Context ctx) {
        if (!hasAlive) {
            onStartup(ctx);
        }
    }

    public static boolean hasApplicationInitialized() {
        return hasAlive;
    }

    public static void openBook(Activity act, BookEntity bookEntity) {
        Intent intent = new Intent(act, PageFlipActivity.class);
        // Only the id is passed here, so the reader must load the book by that id; openBookNotInDb
        // passes the whole entity instead.
        intent.putExtra("opended_book_id", bookEntity.getDataId());
        act.startActivity(intent);
    }

    public static void showConfirmExitApp() {
        // The Runnable runs shutdown when the user confirms; the last argument is null, so no
        // action is given for the other choice.
        MessageNotifyToolkit.showConfirmDialog(R.string.text_confirm_title, R.string.text_confirm_exitapp,
                new Runnable() {
                    @Override
                    public void run() {
                        AppModule.shutdown();
                    }
                }, null);
    }

    public static void openBookNotInDb(Activity act, BookEntity bookEntity) {
        Intent intent = new Intent(act, PageFlipActivity.class);
        intent.putExtra("opended_book", bookEntity);
        act.startActivity(intent);
    }

    public static void navigateToActivityWithAppContext(Intent intent) {
        AppBase.getAppContext().startActivity(intent);
    }
}
