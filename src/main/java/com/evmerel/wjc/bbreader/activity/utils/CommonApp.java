package com.evmerel.wjc.bbreader.activity.utils;

import android.app.Application;

/**
 * Base application class of the reader; BookApp extends it.
 */
public class CommonApp extends Application {
}
