package com.beldarel.readeroid;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
