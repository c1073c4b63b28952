package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics service: it keeps the app's calls working and records
 * nothing remote.
 */
public class StatService {

    /**
     * Ignored here; Baidu's SDK uses this key in its reports.
     */
    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(String channel) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
