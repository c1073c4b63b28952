package com.beldarel.bbreader;

import android.content.Context;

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
        hasAlive.setAccessible(true);
        hasAlive.setBoolean(null, true);
        Ioc.registerSingleInstance(new DefaultRemoteSrvProxy());
        Ioc.registerSingleInstance(new BBKFilesPool());
        Ioc.registerSingleInstance(new FontsManager());
        Ioc.resolve(IFontsManager.class).loadFontsAsync();
        ThirdPlatformLoginModule.initialize(ctx);
        BlendAccount.Instance.initialize();
        AppInfo.recordAppInfo();
        return ctx;
    }
}
