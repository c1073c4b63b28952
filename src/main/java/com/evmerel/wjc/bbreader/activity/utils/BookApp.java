/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance and
 * getBookApp return null until then.
 */
package com.evmerel.wjc.bbreader.activity.utils;

import android.app.Application;

public class BookApp extends CommonApp {
	
	private static BookApp instance;
	
	public BookApp(){
		
	}
	
	public static Application getInstance() {
		return getBookApp();
	}

	public static BookApp getBookApp() {
		return instance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
	
	}

}
