/*
 * Stores book records in an SQLite table named after the database, through one shared helper
 * instance. Writes go through insertOrUpdate, which inserts when the entity's tid is negative and
 * updates by _id otherwise, then tells registered observers. Deletes also notify. Reads turn each
 * row into a BookEntity with parseFromCursor, which finds column positions in an index map built
 * once from the first cursor seen and reused for every later cursor. That reuse holds because
 * every query here selects all columns of the same table.
 */
package com.beldarel.bbreader.data.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradator.common.AppBase;
import com.beldarel.bbreader.data.entities.book.BookEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BookEntityDao extends SQLiteOpenHelper {

	/**
	 * Column names and the create statement; the table takes DbName as its name. The type_id
	 * column is created, but no method here writes or reads it.
	 */
	class TableSchema {
		static final String TableName = DbName;

		static final String TID = "_id";
		static final String Field_DataId = "data_id";
		static final String Field_Name = "name";
		static final String Field_Description = "description";
		static final String Field_Keywords = "keywordsExpression";
		static final String Field_Remarks = "remarksExpression";
		static final String Field_Author = "author";
		static final String Field_Rate = "rate";
		static final String Field_Weight = "weight";
		static final String Field_PurcharseType = "purcharseType";
		static final String Field_bookStatus = "bookStatus";
		static final String Field_TileId = "tileId";
		static final String Field_LastReadPosition = "lastReadPosition";
		static final String Field_AddedSeq = "added_seq";// 存储added_seq用于排序显示.
		static final String Field_LastReadTime = "last_readtime";

		static final String Field_TotalChapters = "total_chapters";
		static final String Field_TypeName = "type_name";
		static final String Field_TextNum = "text_num";

		static final String Field_DownloadedChapters = "downloaded_chapters";

		/**
		 * Under SQLite's type rules, columns declared as string get numeric affinity, so text that
		 * looks like a number, such as "42", is stored as the integer 42 and comes back from
		 * getString as "42".
		 */
		static final String Sql_CreateTable = "CREATE TABLE if not exists " + TableName + " (" + TID
				+ " integer primary key autoincrement, " + Field_DataId + " integer, " + Field_Name + " text, type_id"
				+ " integer, " + Field_Description + " text, " + Field_Keywords + " string, " + Field_Remarks
				+ " string, " + Field_Author + " string, " + Field_Rate + " integer, " + Field_Weight + " integer, "
				+ Field_PurcharseType + " integer, " + Field_bookStatus + " integer, " + Field_TileId + " integer, "
				+ Field_LastReadPosition + " string, " + Field_AddedSeq + " integer, " + Field_LastReadTime
				+ " integer, " + Field_TotalChapters + " integer, " + Field_TypeName + " text, " + Field_TextNum
				+ " integer, " + Field_DownloadedChapters + " integer);";
	}

	public static final String DbName = "db_book";
	static final int DbVer = 1;
	/**
	 * Built when the class is first loaded, from AppBase.getAppContext(). Since SQLiteOpenHelper
	 * caches its open database, callers that use this one instance share one connection.
	 */
	public static final BookEntityDao Instance = new BookEntityDao(AppBase.getAppContext());

	public BookEntityDao(Context context) {
		super(context, DbName, null, DbVer);
	}

	// -----------------------------------------------------------------------------------------------
	// 数据操作接口
	// -----------------------------------------------------------------------------------------------

	public List<BookEntity> queryAllBooks() {
		// Rows arrive in ascending added_seq order, so the earliest-added books come first; the
		// cursor is closed after the full walk.
		Cursor cursor = queryBookEntitiesCursor();
		ArrayList<BookEntity> ret = new ArrayList<BookEntity>();
		while (cursor.moveToNext()) {
			BookEntity item = parseFromCursor(cursor);
			ret.add(item);
		}
		cursor.close();
		return ret;
	}

	public int queryTidByDataId(String dataId) {
		// 0 means no row matched. SQLite AUTOINCREMENT ids start at 1, so any positive value means
		// found.
		int ret = 0;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(TableSchema.TableName, null, TableSchema.Field_DataId + "=?",
				new String[] { dataId }, null, null, null);
		// If several rows share the data id, only the first is read.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			// The index map is shared with parseFromCursor. Building it here from a full-column
			// query gives the same positions that later cursors use.
			if (fullColumnIndexMap.size() == 0) {
				buildFullColumnIndexMap(cursor);
			}

			ret = cursor.getInt(fullColumnIndexMap.get(BookEntityDao.TableSchema.TID));
		}
		cursor.close();
		return ret;
	}

	public boolean hasDataExist(String dataId) {
		return queryTidByDataId(dataId) > 0;
	}

	public BookEntity queryByDataId(String dataId) {
		// Stays null when no row matches.
		BookEntity ret = null;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(TableSchema.TableName, null, TableSchema.Field_DataId + "=?",
				new String[] { dataId }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			if (fullColumnIndexMap.size() == 0) {
				buildFullColumnIndexMap(cursor);
			}

			ret = parseFromCursor(cursor);
		}
		cursor.close();
		return ret;
	}

	public Cursor queryBookEntitiesCursor() {
		SQLiteDatabase db = super.getReadableDatabase();

		// The caller owns the returned cursor and must close it. The ascending added_seq order
		// lists books in the order they were first stored.
		return db.query(TableSchema.TableName, null, null, null, null, null,
				TableSchema.Field_AddedSeq);
	}

	/**
	 * Always notifies observers after the write.
	 */
	public synchronized void insertOrUpdate(BookEntity itemData) {
		insertOrUpdate(itemData, true);
	}

	/**
	 * Synchronized so two threads using this instance cannot both pass the duplicate check below
	 * and insert the same data id twice.
	 */
	public synchronized void insertOrUpdate(BookEntity itemData, boolean notifyObservers) {
		// Zero marks a book that was never stamped. Current millis place it after all earlier
		// books in added_seq order, and a nonzero value keeps its place on update.
		if (itemData.getAddedSeq() == 0) {
			itemData.setAddedSeq(System.currentTimeMillis());
		}

		SQLiteDatabase db = super.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(TableSchema.Field_DataId, itemData.getDataId());
		values.put(TableSchema.Field_AddedSeq, itemData.getAddedSeq());
		values.put(TableSchema.Field_Author, itemData.getAuthor());
		values.put(TableSchema.Field_bookStatus, itemData.getBookStatus());
		values.put(TableSchema.Field_DataId, itemData.getDataId());
		values.put(TableSchema.Field_Description, itemData.getDescription());
		values.put(TableSchema.Field_Keywords, itemData.getKeywordsExpression());
		values.put(TableSchema.Field_LastReadPosition, itemData.getLastReadPosition());
		values.put(TableSchema.Field_LastReadTime, itemData.getLastReadTime());
		values.put(TableSchema.Field_Name, itemData.getName());
		values.put(TableSchema.Field_PurcharseType, itemData.getPurcharseType());
		values.put(TableSchema.Field_Rate, itemData.getRate());
		values.put(TableSchema.Field_Remarks, itemData.getRemarksExpression());
		values.put(TableSchema.Field_TileId, itemData.getTileId());
		values.put(TableSchema.Field_Weight, itemData.getWeight());
		values.put(TableSchema.Field_TotalChapters, itemData.getTotalChapters());
		values.put(TableSchema.Field_TypeName, itemData.getTypeName());
		values.put(TableSchema.Field_TextNum, itemData.getTextNum());
		values.put(TableSchema.Field_DownloadedChapters, itemData.getDownloadedChapters());

		// A negative tid marks an entity not yet stored; any other tid is updated by primary key.
		if (itemData.getTid() < 0) {
			// 保证不重复添加
			int tid = queryTidByDataId(itemData.getDataId());
			// When the data id already has a row, the method returns without writing, without
			// setting the entity's tid and without notifying, so the entity keeps its negative
			// tid.
			if (tid > 0) {
				return;
			}

			db.insert(TableSchema.TableName, null, values);

			// The new row's id is read back by data id rather than taken from db.insert's return
			// value. Storing it as the tid makes a later call with the same object update instead
			// of insert.
			tid = queryTidByDataId(itemData.getDataId());
			itemData.setTid(tid);
		} else {
			// If no row has this tid, the update changes nothing and raises no error, yet
			// observers are still notified.
			db.update(TableSchema.TableName, values, TableSchema.TID + "=?",
					new String[] { itemData.getTid() + "" });
		}

		// With false, observers learn of this write only when notifyDataChangedToObservers is
		// called later.
		if (notifyObservers) {
			notifyDataChangedToObservers();
		}
	}

	public void deleteByDataId(String dataId) {
		SQLiteDatabase db = super.getWritableDatabase();
		// Removes every row with this data id, and notifies even when none matched.
		db.delete(TableSchema.TableName, TableSchema.Field_DataId + "=?", new String[] { dataId });
		notifyDataChangedToObservers();
	}

	// -----------------------------------------------------------------------------------------------
	// 把DB中的数据解析成MB.
	// -----------------------------------------------------------------------------------------------
	public BookEntity parseFromCursor(Cursor cursor) {
		// The cursor must already be on a row. Because the index map is built only on first use, a
		// cursor with a different column set would be read at the cached positions.
		if (fullColumnIndexMap.size() == 0) {
			buildFullColumnIndexMap(cursor);
		}

		BookEntity itemData = new BookEntity();
		itemData.setTid(cursor.getInt(fullColumnIndexMap.get(BookEntityDao.TableSchema.TID)));

		itemData.setAuthor(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Author)));
		itemData.setBookStatus(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_bookStatus)));
		itemData.setDataId(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_DataId)));
		itemData.setDescription(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Description)));
		itemData.setKeywordsExpression(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Keywords)));
		itemData.setLastReadPosition(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_LastReadPosition)));
		itemData.setName(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Name)));

		itemData.setPurcharseType(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_PurcharseType)));
		itemData.setRate(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_Rate)));
		itemData.setRemarksExpression(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Remarks)));
		itemData.setTileId(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_TileId)));
		itemData.setWeight(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_Weight)));

		// added_seq holds System.currentTimeMillis() values, which exceed int range, so it is read
		// with getLong.
		itemData.setAddedSeq(cursor.getLong(fullColumnIndexMap.get(TableSchema.Field_AddedSeq)));
		itemData.setLastReadTime(cursor.getLong(fullColumnIndexMap.get(TableSchema.Field_LastReadTime)));
		itemData.setTotalChapters(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_TotalChapters)));

		itemData.setTypeName(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_TypeName)));

		itemData.setTextNum(cursor.getLong(fullColumnIndexMap.get(TableSchema.Field_TextNum)));
		itemData.setDownloadedChapters(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_DownloadedChapters)));

		return itemData;
	}

	private void buildFullColumnIndexMap(Cursor cursor) {
		// Clearing first makes a rebuild replace old positions rather than mix with them.
		fullColumnIndexMap.clear();
		String[] keys = { TableSchema.TID, TableSchema.Field_Author, TableSchema.Field_bookStatus,
				TableSchema.Field_DataId, TableSchema.Field_Description, TableSchema.Field_Keywords,
				TableSchema.Field_LastReadPosition, TableSchema.Field_Name, TableSchema.Field_PurcharseType,
				TableSchema.Field_Rate, TableSchema.Field_Remarks, TableSchema.Field_TileId, TableSchema.Field_Weight,
				TableSchema.Field_AddedSeq, TableSchema.Field_LastReadTime, TableSchema.Field_TotalChapters,
				TableSchema.Field_TypeName, TableSchema.Field_TextNum, TableSchema.Field_DownloadedChapters };

		for (String key : keys) {
			// getColumnIndex gives -1 for a name the cursor lacks, and that -1 is cached as is.
			int index = cursor.getColumnIndex(key);
			fullColumnIndexMap.put(key, index);
		}
	}

	// -----------------------------------------------------------------------------------------------
	// 监听数据变动相关接口
	// -----------------------------------------------------------------------------------------------
	private HashMap<String, Integer> fullColumnIndexMap = new HashMap<String, Integer>();

	/**
	 * CopyOnWriteArraySet ignores duplicate registrations. It iterates over a snapshot, so
	 * observers may add or remove themselves during a notification without a
	 * ConcurrentModificationException.
	 */
	private Set<IBookEntityChangedHandler> dataChangedObservers = new CopyOnWriteArraySet<IBookEntityChangedHandler>();

	public void addDataChangledObserver(IBookEntityChangedHandler observer) {
		dataChangedObservers.add(observer);
	}

	public void removeDataChangedObserver(IBookEntityChangedHandler observer) {
		dataChangedObservers.remove(observer);
	}

	/**
	 * Callbacks run synchronously on the thread that made the change, in registration order.
	 */
	public void notifyDataChangedToObservers() {
		Iterator<IBookEntityChangedHandler> iterator = dataChangedObservers.iterator();
		while (iterator.hasNext()) {
			IBookEntityChangedHandler observer = iterator.next();
			observer.onDataChanged();
		}
	}

	/**
	 * Same walk, passing a property name; no method in this class calls this variant.
	 */
	public void notifyDataChangedToObservers(String propertyName) {
		Iterator<IBookEntityChangedHandler> iterator = dataChangedObservers.iterator();
		while (iterator.hasNext()) {
			IBookEntityChangedHandler observer = iterator.next();
			observer.onDataChanged(propertyName);
		}
	}

	// -----------------------------------------------------------------------------------------------
	// SQLiteOpenHelper实现
	// -----------------------------------------------------------------------------------------------

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(TableSchema.Sql_CreateTable);
	}

	/**
	 * A version change performs no migration, so an existing table keeps its current columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default downgrade, which throws, so opening a
	 * file with a newer version leaves it untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
