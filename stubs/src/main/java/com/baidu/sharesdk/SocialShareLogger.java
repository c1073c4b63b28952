package com.baidu.sharesdk;

import android.util.Log;

/**
 * Stand-in for the Baidu share SDK's logger: once turned on, the share menu logs what it shares.
 */
public class SocialShareLogger {
    private static boolean enabled;

    public static void on() {
        enabled = true;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i("SocialShare", msg);
        }
    }
}
