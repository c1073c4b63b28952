/*
 * Keeps the constructor's context in a protected field for subclasses.
 */
package com.pelmedex.bbk.dbhelper;

import android.content.Context;

/**
 * Base of the bbk database tables; holds the context that their database access uses.
 */
public class BaseDBAccess {

	protected Context context;

	public BaseDBAccess(Context ctx) {
		this.context = ctx;
	}
}
