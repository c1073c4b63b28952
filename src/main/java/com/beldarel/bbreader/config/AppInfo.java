/*
 * Holds fixed build constants and reads the installed package's version name through the
 * application context; recordAppInfo writes the build number into shared preferences.
 */
package com.beldarel.bbreader.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradator.common.AppBase;
import com.dradator.common.log.LogRoot;
import com.beldarel.bbreader.common.SPHelper;

public class AppInfo {
    
    public static final String PlatformMark = "a"; 
    public static final String MarketChannel = "10004"; 
    
    
    public static final String BuildVersion = "8100"; 

    /**
     * Looks up this app's own package info; any exception is logged and the empty string is
     * returned, so the failure path never yields null.
     */
    public static final String getApkVer() {
        String ver = "";
        try {
            Context ctx = AppBase.getContext();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            ver = packInfo.versionName;
        } catch (Exception ex) {
            LogRoot.getLogger().error(ex);
        }
        return ver;
    }

    public static void recordAppInfo() {
        SPHelper.getInstance().setString("last_installed_app_buildver",
                BuildVersion);
    }
}
