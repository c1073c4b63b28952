/*
 * Adds nothing to BaseDBAccess; the constructor only passes the Context up.
 */
package com.pelmedex.bbk.db.tables;

import android.content.Context;

import com.pelmedex.bbk.dbhelper.BaseDBAccess;

/** 书籍数据表 */
public class BookTable extends BaseDBAccess {

	public BookTable(Context ctx) {
		super(ctx);
	}

}
