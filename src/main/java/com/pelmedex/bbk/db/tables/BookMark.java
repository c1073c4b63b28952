/*
 * Adds nothing to BaseDBAccess; the constructor only passes the Context up.
 */
package com.pelmedex.bbk.db.tables;

import android.content.Context;

import com.pelmedex.bbk.dbhelper.BaseDBAccess;

/** 书签表 */
public class BookMark extends BaseDBAccess {

	public BookMark(Context ctx) {
		super(ctx);
	}
}
