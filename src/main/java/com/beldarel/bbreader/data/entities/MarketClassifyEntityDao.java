/*
 * Stores market classification entries in an SQLite table named after the database, through one
 * shared helper instance. insertOrUpdate restamps the entry's added sequence, inserts when the tid
 * is negative or updates by _id otherwise, and then notifies observers. Deletes notify as well.
 * Reads map rows to entities with parseFromCursor, which uses a column index map built once from
 * the first cursor and reused afterwards. Shelf queries keep only rows whose hasAddedOnShelf
 * equals 1, ordered by added_seq.
 */
package com.beldarel.bbreader.data.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradator.common.AppBase;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MarketClassifyEntityDao extends SQLiteOpenHelper {

	/**
	 * The table takes DbName as its name. hasAddedOnShelf is an integer flag that the shelf
	 * queries compare with 1.
	 */
	class TableSchema {
		static final String TableName = DbName;

		static final String TID = "_id";
		static final String Field_DataId = "data_id";
		static final String Field_AddedSeq = "added_seq";// 存储added_seq用于排序显示.
		static final String Field_Name = "name";
		static final String Field_TypeId = "type_id";
		static final String Field_Description = "description";
		static final String Field_hasAddedOnShelf = "hasAddedOnShelf";// 是否已经添加到Shelf中，显示到界面上.
		static final String Field_Weight = "weight";// 权重

		static final String Sql_CreateTable = "CREATE TABLE if not exists " + TableName + " (" + TID
				+ " integer primary key autoincrement, " + Field_DataId + " integer, " + Field_Name + " text, "
				+ Field_TypeId + " integer, " + Field_Description + " text, " + Field_Weight + " integer, "
				+ Field_AddedSeq + " integer, " + Field_hasAddedOnShelf + " integer);";
	}

	public static final String DbName = "db_mce";
	static final int DbVer = 1;
	/**
	 * Built when the class is first loaded, from AppBase.getAppContext(). All callers of this
	 * instance share its cached database.
	 */
	public static final MarketClassifyEntityDao Instance = new MarketClassifyEntityDao(AppBase.getAppContext());

	public MarketClassifyEntityDao(Context context) {
		super(context, DbName, null, DbVer);
	}

	// -----------------------------------------------------------------------------------------------
	// 数据操作接口
	// -----------------------------------------------------------------------------------------------

	public List<MarketClassifyEntity> queryAllMarketClassifyEntities() {
		// All rows in ascending added_seq order; the cursor is closed after reading.
		Cursor cursor = queryAllMarketClassifyEntitiesCursor();
		ArrayList<MarketClassifyEntity> ret = new ArrayList<MarketClassifyEntity>();
		while (cursor.moveToNext()) {
			MarketClassifyEntity item = parseFromCursor(cursor);
			ret.add(item);
		}
		cursor.close();
		return ret;
	}

	public List<MarketClassifyEntity> queryInShelfMarketClassifyEntities() {
		// Keeps only rows whose shelf flag is 1; rows holding 0 or null are left out.
		Cursor cursor = queryInShelfMarketClassifyEntitiesCursor();
		ArrayList<MarketClassifyEntity> ret = new ArrayList<MarketClassifyEntity>();
		while (cursor.moveToNext()) {
			MarketClassifyEntity item = parseFromCursor(cursor);
			ret.add(item);
		}
		cursor.close();
		return ret;
	}

	public int queryTidByDataId(String dataId) {
		// 0 means no row has this data id, since AUTOINCREMENT ids start at 1.
		int ret = 0;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(TableSchema.TableName, null, TableSchema.Field_DataId + "=?",
				new String[] { dataId }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			// Fills the shared index map from this full-column query; parseFromCursor reuses the
			// same positions.
			if (fullColumnIndexMap.size() == 0) {
				buildFullColumnIndexMap(cursor);
			}

			ret = cursor.getInt(fullColumnIndexMap.get(MarketClassifyEntityDao.TableSchema.TID));
		}
		cursor.close();
		return ret;
	}

	public boolean hasDataExists(String dataId) {
		return queryTidByDataId(dataId) > 0;
	}

	public Cursor queryAllMarketClassifyEntitiesCursor() {
		SQLiteDatabase db = super.getReadableDatabase();
		return db.query(TableSchema.TableName, null, null, null, null, null,
				TableSchema.Field_AddedSeq);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryInShelfMarketClassifyEntitiesCursor() {
		SQLiteDatabase db = super.getReadableDatabase();
		// "1" is bound as text. SQLite applies the column's integer affinity to it before
		// comparing, so it matches rows storing 1.
		return db.query(TableSchema.TableName, null, TableSchema.Field_hasAddedOnShelf + "=?",
				new String[] { "1" }, null, null, TableSchema.Field_AddedSeq);
	}

	public void deleteByDataId(String entityId) {
		SQLiteDatabase db = super.getWritableDatabase();
		// Removes every row with this id, and notifies even when none matched.
		db.delete(TableSchema.TableName, TableSchema.Field_DataId + "=?", new String[] { entityId });
		notifyDataChangedToObservers();
	}

	/**
	 * Synchronized so concurrent callers on this instance cannot both pass the duplicate check and
	 * insert one id twice.
	 */
	public synchronized void insertOrUpdate(MarketClassifyEntity itemData) {
		// Unlike the book DAO, this restamps on every call, so an update also moves the entry to
		// the end of added_seq order. An entry added at 1000 and updated at 5000 now sorts after
		// one added at 3000.
		itemData.setAddedSeq(System.currentTimeMillis());

		SQLiteDatabase db = super.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(TableSchema.Field_DataId, itemData.getId());
		values.put(TableSchema.Field_AddedSeq, itemData.getAddedSeq());
		values.put(TableSchema.Field_Description, itemData.getDescription());
		values.put(TableSchema.Field_hasAddedOnShelf, itemData.getHasAddedOnShelfValue());
		values.put(TableSchema.Field_Name, itemData.getName());
		values.put(TableSchema.Field_TypeId, itemData.getTypeId());
		values.put(TableSchema.Field_Weight, itemData.getWeight());

		// A negative tid marks an entry not yet stored; any other tid is updated by primary key.
		if (itemData.getTid() < 0) {
			// 保证不重复添加
			int tid = queryTidByDataId(itemData.getId());
			// An existing row for this id makes the method return without writing, setting the tid
			// or notifying. The new addedSeq stays on the object but is never stored.
			if (tid > 0) {
				return;
			}

			db.insert(TableSchema.TableName, null, values);

			// Reading the id back by data id gives the entry its tid, so the next call updates
			// instead of inserting.
			tid = queryTidByDataId(itemData.getId());
			itemData.setTid(tid);
		} else {
			// If no row has this tid, nothing changes, and observers are still notified below.
			db.update(TableSchema.TableName, values, TableSchema.TID + "=?",
					new String[] { itemData.getTid() + "" });
		}

		// Reached after both insert and update; only the early duplicate return skips it.
		notifyDataChangedToObservers();
	}

	// -----------------------------------------------------------------------------------------------
	// 把DB中的数据解析成MB.
	// -----------------------------------------------------------------------------------------------

	public MarketClassifyEntity parseFromCursor(Cursor cursor) {
		// The cursor must already be on a row. The index map is built only once, from the first
		// cursor seen.
		if (fullColumnIndexMap.size() == 0) {
			buildFullColumnIndexMap(cursor);
		}

		MarketClassifyEntity itemData = new MarketClassifyEntity();
		itemData.setTid(cursor.getInt(fullColumnIndexMap.get(MarketClassifyEntityDao.TableSchema.TID)));

		itemData.setId(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_DataId)));
		itemData.setAddedSeq(cursor.getLong(fullColumnIndexMap.get(TableSchema.Field_AddedSeq)));
		itemData.setDescription(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Description)));
		itemData.setHasAddedOnShelfValue(cursor.getInt(fullColumnIndexMap
				.get(TableSchema.Field_hasAddedOnShelf)));
		itemData.setName(cursor.getString(fullColumnIndexMap.get(TableSchema.Field_Name)));
		itemData.setTypeId(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_TypeId)));
		itemData.setWeight(cursor.getInt(fullColumnIndexMap.get(TableSchema.Field_Weight)));

		return itemData;
	}

	private void buildFullColumnIndexMap(Cursor cursor) {
		// Clearing first makes a rebuild replace old positions rather than mix with them.
		fullColumnIndexMap.clear();
		String[] keys = { TableSchema.TID, TableSchema.Field_AddedSeq, TableSchema.Field_Description,
				TableSchema.Field_hasAddedOnShelf, TableSchema.Field_Name, TableSchema.Field_TypeId,
				TableSchema.Field_Weight, TableSchema.Field_DataId };

		for (String key : keys) {
			// A column missing from the cursor is cached as -1.
			int index = cursor.getColumnIndex(key);
			fullColumnIndexMap.put(key, index);
		}
	}

	// -----------------------------------------------------------------------------------------------
	// 监听数据变动相关接口
	// -----------------------------------------------------------------------------------------------
	private HashMap<String, Integer> fullColumnIndexMap = new HashMap<String, Integer>();

	/**
	 * Duplicate registrations are ignored, and iteration runs over a snapshot, so observers can
	 * unregister during a callback.
	 */
	private Set<IMarketClassifyDataChangedHandler> dataChangedObservers = new CopyOnWriteArraySet<IMarketClassifyDataChangedHandler>();

	public void addDataChangledObserver(IMarketClassifyDataChangedHandler observer) {
		dataChangedObservers.add(observer);
	}

	public void removeDataChangedObserver(IMarketClassifyDataChangedHandler observer) {
		dataChangedObservers.remove(observer);
	}

	/**
	 * Callbacks run synchronously on the writing thread, in registration order.
	 */
	public void notifyDataChangedToObservers() {
		Iterator<IMarketClassifyDataChangedHandler> iterator = dataChangedObservers.iterator();
		while (iterator.hasNext()) {
			IMarketClassifyDataChangedHandler observer = iterator.next();
			observer.onDataChanged();
		}
	}

	/**
	 * No method in this class calls this variant.
	 */
	public void notifyDataChangedToObservers(String propertyName) {
		Iterator<IMarketClassifyDataChangedHandler> iterator = dataChangedObservers.iterator();
		while (iterator.hasNext()) {
			IMarketClassifyDataChangedHandler observer = iterator.next();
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
	 * A version change performs no migration, so an existing table keeps its columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default downgrade, which throws, so a file with a
	 * newer version is opened as is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
