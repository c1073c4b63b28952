/*
 * Reads, adds and removes bookmark rows in the SQLite table created by BookMarkDataHandler,
 * through one lazily created shared instance. Each query or insert gets a fresh helper from
 * startDatabase and runs inside a transaction. In finally it ends the transaction, closes the
 * database and drops the helper with stopDatabase, so no connection is held between calls.
 * initDataList and initItem turn rows into BookMarkRecord objects by reading columns named in
 * KeysDefs. Errors are printed and swallowed, so callers see null or Status.FAIL instead of an
 * exception.
 */
package com.evmerel.wjc.bbreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerel.wjc.bbreader.database.BookMarkDataHandler.BookMarkRecord;

import java.util.ArrayList;

public class BookMarkDao {

	/**
	 * Result of insertRecord; the code here returns only SUCCESS or FAIL, never INVALID.
	 */
	public enum Status {
		SUCCESS, FAIL, INVALID,
	}

	/**
	 * Set on demand by startDatabase and cleared by stopDatabase at the end of each synchronized
	 * call.
	 */
	private BookMarkDataHandler mBookMarkHandler = null;

	private static BookMarkDao instance;

	public static BookMarkDao bookInstance() {
		if (instance == null) {
			instance = new BookMarkDao();
		}
		return instance;
	}

	/**
	 * Uses the application context so the helper refers to the long-lived context rather than the
	 * caller's, and reuses a helper that is still set.
	 */
	private BookMarkDataHandler startDatabase(Context context) {
		if (mBookMarkHandler == null) {
			mBookMarkHandler = new BookMarkDataHandler(
					context.getApplicationContext());
		}
		return mBookMarkHandler;
	}

	private void stopDatabase() {
		mBookMarkHandler = null;
	}

	/**
	 * Walks the cursor from its first row until past the last, building one record per row; a null
	 * cursor or zero rows give an empty list, not null.
	 */
	private ArrayList<BookMarkRecord> initDataList(Cursor cursor) {

		ArrayList<BookMarkRecord> list = new ArrayList<BookMarkRecord>();
		BookMarkRecord item;

		if (cursor != null) {
			cursor.moveToFirst();

			while (cursor != null && cursor.getCount() > 0
					&& !cursor.isAfterLast()) {
				item = initItem(cursor);
				list.add(item);
				cursor.moveToNext();
			}
		}
		return list;
	}

	/**
	 * Maps the cursor's current row to a record, so the caller must position the cursor first, and
	 * returns null when the cursor has no rows; columns are looked up by name, so their order in
	 * COLUMNS does not matter.
	 */
	private BookMarkRecord initItem(Cursor cursor) {
		BookMarkRecord item;
		if (cursor.getCount() == 0) {
			item = null;
		} else {
			item = new BookMarkRecord();

			item.bookid = cursor.getString(cursor
					.getColumnIndex(KeysDefs.KEY_BOOK_ID));
			item.chapterid = cursor.getInt(cursor
					.getColumnIndex(KeysDefs.KEY_CHAPTER_ID));
			item.bufBegin = cursor.getInt(cursor
					.getColumnIndex(KeysDefs.KEY_BUFFER_BEGIN));
			item.description = cursor.getString(cursor
					.getColumnIndex(KeysDefs.KEY_DESCRIPTION));
		}
		return item;
	}

	/**
	 * Returns all rows with no filter or ordering; on any exception the result is null rather than
	 * an empty list.
	 */
	public synchronized ArrayList<BookMarkRecord> findAll(Context context) {
		ArrayList<BookMarkRecord> list = null;
		SQLiteDatabase db = null;
		try {
			BookMarkDataHandler handler = startDatabase(context);

			db = handler.getReadableDatabase();

			// The transaction is always ended in finally and is committed only if
			// setTransactionSuccessful was reached.
			db.beginTransaction();
			final Cursor cursor = db.query(BookMarkDataHandler.TABLE_NAME,
					BookMarkDataHandler.COLUMNS, null, null,
					null, null, null);

			list = initDataList(cursor);
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}

			stopDatabase();
		}
		return list;
	}

	/**
	 * Matches book id, chapter and buffer start together, with the ints bound as strings; returns
	 * null when nothing matches or on error, and only the first row if several match.
	 */
	public synchronized BookMarkRecord findRecord(Context context,
			String bookid, int chapterId, int begin) {
		BookMarkRecord record = null;
		SQLiteDatabase db = null;
		try {
			BookMarkDataHandler handler = startDatabase(context);

			db = handler.getReadableDatabase();

			db.beginTransaction();

			final Cursor cursor = db.query(
					BookMarkDataHandler.TABLE_NAME,
					BookMarkDataHandler.COLUMNS,
					KeysDefs.KEY_BOOK_ID + "=? and " + KeysDefs.KEY_CHAPTER_ID + "=? and "
							+ KeysDefs.KEY_BUFFER_BEGIN + "=?",
					new String[] { bookid, String.valueOf(chapterId),
							String.valueOf(begin) }, null, null, null);

			// With zero rows the cursor stays unpositioned, and initItem then returns null without
			// reading columns.
			cursor.moveToFirst();
			record = initItem(cursor);
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}

			stopDatabase();
		}
		return record;
	}

	/**
	 * Copies the four record fields and leaves _id to the autoincrement key; a null bookid or
	 * description breaks a not null column, so insert returns -1 and the status becomes FAIL.
	 */
	public synchronized Status insertRecord(Context context, BookMarkRecord item) {
		BookMarkDataHandler handler;
		ContentValues cv;
		Status status = Status.SUCCESS;
		SQLiteDatabase database = null;
		try {
			handler = startDatabase(context);

			cv = new ContentValues();
			database = handler.getWritableDatabase();
			cv.put(KeysDefs.KEY_BOOK_ID, item.bookid);
			cv.put(KeysDefs.KEY_CHAPTER_ID, item.chapterid);
			cv.put(KeysDefs.KEY_BUFFER_BEGIN, item.bufBegin);
			cv.put(KeysDefs.KEY_DESCRIPTION, item.description);

			database.beginTransaction();
			if (-1 == database.insert(BookMarkDataHandler.TABLE_NAME, null, cv)) {
				status = Status.FAIL;
			}
			// Reached even when insert returned -1, because the status already carries that
			// outcome and no row was written.
			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			status = Status.FAIL;
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}

			stopDatabase();
		}

		return status;
	}

	/**
	 * Uses the same three-column selection as findRecord, but runs without a transaction and
	 * returns nothing, so callers cannot tell how many rows were removed.
	 */
	public void deleteRecord(Context context, String bookId, int chapterId,
			int bufBegin) {
		BookMarkDataHandler handler = startDatabase(context);

		SQLiteDatabase db = handler.getReadableDatabase();
		
		db.delete(
				BookMarkDataHandler.TABLE_NAME,
				KeysDefs.KEY_BOOK_ID + "=? and " + KeysDefs.KEY_CHAPTER_ID + "=? and "
						+ KeysDefs.KEY_BUFFER_BEGIN + "=?",
				new String[] { bookId, String.valueOf(chapterId),
						String.valueOf(bufBegin) });
	}
}
