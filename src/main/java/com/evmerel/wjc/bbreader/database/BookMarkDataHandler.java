/*
 * Defines the bookmark.db database with a single bookmark table, plus the record type that
 * BookMarkDao reads from and writes to it. SQLiteOpenHelper calls onCreate when the file is first
 * opened, which runs SQL_TABLE_CREATION, and COLUMNS lists the same five columns for queries.
 */
package com.evmerel.wjc.bbreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

public class BookMarkDataHandler extends SQLiteOpenHelper {
	static final String DB_NAME = "bookmark.db";
	static final String TABLE_NAME = "bookmark";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases created
	 * with an older version.
	 */
	static final int    DB_VERSION = 1;
	/**
	 * Has one ? placeholder per column, in the same order as COLUMNS, including _id.
	 */
	static final String ACT_INSERT_ONE_RECORD = "insert into " + TABLE_NAME + " ("
	+ KeysDefs.KEY_ID + ", "
            + KeysDefs.KEY_BOOK_ID + ", "
	        + KeysDefs.KEY_CHAPTER_ID + ", " 
            + KeysDefs.KEY_BUFFER_BEGIN +", "
	        + KeysDefs.KEY_DESCRIPTION
	        + ") values (?, ?, ?, ?, ?)";
	public static final String[] COLUMNS = new String[] {
        KeysDefs.KEY_ID,
        KeysDefs.KEY_BOOK_ID,
        KeysDefs.KEY_CHAPTER_ID,
        KeysDefs.KEY_BUFFER_BEGIN,
        KeysDefs.KEY_DESCRIPTION
	};
	public static String dbname() {
		return DB_NAME;
	}

	/**
	 * _id is an autoincrement key; book_id and description must not be null, while chapter and
	 * buffer start may be.
	 */
	static final String SQL_TABLE_CREATION = "create table "
			+ TABLE_NAME + " (" + KeysDefs.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KeysDefs.KEY_BOOK_ID
			+ " TEXT not null, " 
			+ KeysDefs.KEY_CHAPTER_ID
			+ " INTEGER, "
			+ KeysDefs.KEY_BUFFER_BEGIN
			+ " INTEGER, "
			+ KeysDefs.KEY_DESCRIPTION
			+ " TEXT not null)";

	public BookMarkDataHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_TABLE_CREATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Holds one row without its _id, and has a fixed serialVersionUID so serialized copies stay
	 * readable while its fields are unchanged.
	 */
	public static class BookMarkRecord implements Serializable{

		private static final long serialVersionUID = 1L;
		
		public String bookid;
		public int chapterid;
		public int bufBegin;
		public String description;
		
		public String getNormalizeDescription(){
			return description.replace("\u3000", "");
		}
	}
}
