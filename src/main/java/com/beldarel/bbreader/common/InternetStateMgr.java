/*
 * Reports network connectivity by asking the system ConnectivityManager, which each instance looks
 * up once from the given context. getInstance builds a new instance on every call, so callers
 * share no state.
 */
package com.beldarel.bbreader.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers which kind of network is connected now.
 */
public class InternetStateMgr {

    private final ConnectivityManager connectivityManager;

    private InternetStateMgr(Context ctx) {
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static InternetStateMgr getInstance(Context ctx) {
        return new InternetStateMgr(ctx);
    }

    /**
     * Shared check behind hasWifi and hasMobile. A type with no network info, such as a device
     * without that radio, counts as not connected rather than throwing.
     */
    private boolean isConnected(int type) {
        NetworkInfo info = connectivityManager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    public boolean hasWifi() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean hasMobile() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean hasInternet() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
