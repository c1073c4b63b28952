/*
 * Stores download tasks in one SQLite table and returns them as DownloadTask objects, through one
 * shared Instance built on the application context. Every read maps rows through parseFromCursor,
 * which caches column positions from the first cursor it sees. Each write (insert or update,
 * delete by book, by book and chapter, or of all rows) ends with notifyDataChangedToObservers,
 * which runs every registered IDownloadChangedHandler on the writing thread. Lookups go by book
 * id, and insertOrUpdateShelfItem reuses the _id of the first row already stored for that book.
 */
package com.beldarel.bbreader.modules.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradator.common.AppBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadingItemsRepo extends SQLiteOpenHelper {
    /**
     * Created during class initialization, so AppBase.getAppContext() must already return a usable
     * context the first time this class is touched.
     */
    public final static DownloadingItemsRepo Instance = new DownloadingItemsRepo(AppBase.getAppContext());
    /**
     * Schema version given to SQLiteOpenHelper; onUpgrade and onDowngrade do nothing, so changing
     * it leaves the existing table untouched.
     */
    final static int DbVer = 1;
    /**
     * Column names and the CREATE statement of the only table; AUTOINCREMENT on _id means SQLite
     * never hands a deleted row's id to a new insert.
     */
    class DownloadTableSchema {
		static final String Field_Tid = "_id";
		static final String Field_CreatedTime = "created_time";
		static final String Field_BookId = "book_id";
	    static final String Field_ChapterIndex = "chapter_index";	    
        static final String Field_TotalBytes = "total_bytes";
        static final String Field_SavedPath = "saved_path";
        static final String Field_DownloadUrl = "download_url";
        static final String TableName = "db_ting_download";
        /**
         * "if not exists" keeps onCreate from failing when the table is already present in the
         * file.
         */
        static final String Sql_CreateTable = "CREATE TABLE if not exists "
                +DownloadTableSchema.TableName
                +" ("
                +DownloadTableSchema.Field_Tid+" integer primary key autoincrement, "
                +DownloadTableSchema.Field_BookId+" text, "
                +DownloadTableSchema.Field_ChapterIndex+" integer, "
                +DownloadTableSchema.Field_TotalBytes+" integer, "
                +DownloadTableSchema.Field_CreatedTime+" integer, "
                +DownloadTableSchema.Field_DownloadUrl+" text, "
                +DownloadTableSchema.Field_SavedPath+" text);";
    }
    
    
    public static final String DbName = "db_ting_download";    

    /**
     * A handler added twice is stored once, and notification walks a snapshot, so a handler may
     * unregister itself inside onDataChanged without breaking the loop.
     */
    private Set<IDownloadChangedHandler> shelfDataChangedObservers = new CopyOnWriteArraySet<IDownloadChangedHandler>();
    /**
     * Filled once and reused for every later cursor; this holds because each query asks for all
     * columns of the same table, so column positions never differ between cursors.
     */
    private Map<String, Integer> fullColumnIndexMap = new HashMap<String, Integer>();
	
    public DownloadingItemsRepo(Context context) {
		 super(context, DbName, null, DbVer);
	}
    
    @Override
    public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file does not exist yet.
            db.execSQL(DownloadTableSchema.Sql_CreateTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // empty
    }
    
    public void addDataChangledObserver(IDownloadChangedHandler handler){
    	this.shelfDataChangedObservers.add(handler);
    }
    
    public void removeDataChangedObserver(IDownloadChangedHandler handler){
    	this.shelfDataChangedObservers.remove(handler);
    }
    
    public List<DownloadTask> queryDownloadingItemsByBookId(String bookId){
    	List<DownloadTask> datas = new ArrayList<>();
    	
        SQLiteDatabase readableDb = super.getReadableDatabase();
        // Returns every row for bookId, or an empty list when there is none; the finally block
        // closes the cursor even if parsing a row throws.
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId+"=?", new String[]{bookId}, null, null, null);
        try{
        	while (cursor.moveToNext()) {
            	datas.add(this.parseFromCursor(cursor));
    		}
        	return datas;
        }
        finally{    	
            cursor.close();
        }  	
    }

    
    public int queryDownloadingItemsByBookIdCount(String bookId){
        SQLiteDatabase readableDb = super.getReadableDatabase();
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId+"=?", new String[]{bookId}, null, null, null);
        return cursor.getCount();
    }
    
    public int queryDownloadingItemsCount(){
        SQLiteDatabase readableDb = super.getReadableDatabase();
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null, null, null, null, null, DownloadTableSchema.Field_CreatedTime + " desc"); 
        return cursor.getCount();
    }
    
    public List<DownloadTask> queryDownloadingItems() {
        SQLiteDatabase readableDb = super.getReadableDatabase();
        // created_time descending puts the newest tasks first: a task created at 2000 is listed
        // before one created at 1000.
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null, null, null, null, null, DownloadTableSchema.Field_CreatedTime + " desc"); 
        
        List<DownloadTask> datas = new ArrayList<DownloadTask>();
        while(cursor.moveToNext()){
        	datas.add(this.parseFromCursor(cursor));
		}
        return datas;
    }

    /**
     * Example: if a row for the same book already has _id 7, itemData's tid becomes 7 and that row
     * is updated; if no row exists, the caller's tid is kept and decides between insert and
     * update.
     */
    public void insertOrUpdateShelfItem(final DownloadTask itemData) {
    	DownloadTask tryQueriedItem = this.queryDownloadingItem(itemData.getBookId());
    	if(tryQueriedItem != null){
    		itemData.setTid(tryQueriedItem.getTid());
    	}
    	
        SQLiteDatabase wdb = super.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DownloadTableSchema.Field_CreatedTime, itemData.getCreatedTime());
        values.put(DownloadTableSchema.Field_TotalBytes, itemData.getTotalBytes());
        values.put(DownloadTableSchema.Field_BookId, itemData.getBookId());
        values.put(DownloadTableSchema.Field_DownloadUrl, itemData.getDownloadUrl());
        values.put(DownloadTableSchema.Field_SavedPath, itemData.getSavedPath());
        // An insert happens only when tid is still negative after the lookup; otherwise the row
        // whose _id equals tid is overwritten with these five values.
        if(itemData.getTid() < 0){
        	wdb.insert(DownloadTableSchema.TableName, null, values);
        }
        else{
        	wdb.update(DownloadTableSchema.TableName, values, DownloadTableSchema.Field_Tid+"=?", new String[]{itemData.getTid()+""}); 
        }        
        // Observers are told after the write whether or not any row actually changed.
        notifyDataChangedToObservers();
    }
        
    /**
     * Removes only rows matching both the book and the chapter; the chapter index is bound as a
     * string argument.
     */
    public void deleteTask(String bookId, int chapterIndex){
        SQLiteDatabase wdb = super.getWritableDatabase();
    	wdb.delete(DownloadTableSchema.TableName, 
    			DownloadTableSchema.Field_BookId+"=? and "
    			+DownloadTableSchema.Field_ChapterIndex+"=?", 
    			new String[]{bookId, chapterIndex+""});
    	notifyDataChangedToObservers();
    }
    
    public void deleteAllTasks(){
        SQLiteDatabase wdb = super.getWritableDatabase();
    	wdb.delete(DownloadTableSchema.TableName, null, null);
        notifyDataChangedToObservers();
    }    
    
    /**
     * Removes every row of the book, whatever its chapter.
     */
    public void deleteTask(String bookId){
        SQLiteDatabase wdb = super.getWritableDatabase();
    	wdb.delete(DownloadTableSchema.TableName, 
    			DownloadTableSchema.Field_BookId+"=?", 
    			new String[]{bookId});
    	notifyDataChangedToObservers();
    }
    /**
     * The cursor must already sit on a row holding every column; the column map is built from it
     * only on the first call.
     */
    public DownloadTask parseFromCursor(Cursor cursor){
    	if(this.fullColumnIndexMap.size() == 0){
    		this.buildFullColumnIndexMap(cursor);
    	}

    	DownloadTask itemData = new DownloadTask();    
    	itemData.setCreatedTime(cursor.getLong(this.fullColumnIndexMap.get(DownloadTableSchema.Field_CreatedTime)));
    	itemData.setBookId(cursor.getString(this.fullColumnIndexMap.get(DownloadTableSchema.Field_BookId)));   	
    	itemData.setTid(cursor.getInt(this.fullColumnIndexMap.get(DownloadTableSchema.Field_Tid)));   
    	itemData.setTotalBytes(cursor.getLong(this.fullColumnIndexMap.get(DownloadTableSchema.Field_TotalBytes)));
    	itemData.setDownloadUrl(cursor.getString(this.fullColumnIndexMap.get(DownloadTableSchema.Field_DownloadUrl)));
    	itemData.setSavedPath(cursor.getString(this.fullColumnIndexMap.get(DownloadTableSchema.Field_SavedPath))); 
        return itemData;
    }
    
    /**
     * getColumnIndex yields -1 for a column the cursor lacks, and that -1 is stored as is.
     */
    private void buildFullColumnIndexMap(Cursor cursor){
    	this.fullColumnIndexMap.clear();
    	String[] column_names ={
    			DownloadTableSchema.Field_ChapterIndex, 
				DownloadTableSchema.Field_CreatedTime, 
				DownloadTableSchema.Field_BookId,
				DownloadTableSchema.Field_Tid,
				DownloadTableSchema.Field_TotalBytes,
				DownloadTableSchema.Field_DownloadUrl,
				DownloadTableSchema.Field_SavedPath
		};
		for(String name : column_names){
			this.fullColumnIndexMap.put(name, cursor.getColumnIndex(name));
		}
	}
	/**
	 * An empty override stops SQLiteOpenHelper's default of throwing when the stored version is
	 * higher than DbVer.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * True when at least one row exists for bookId, whatever its chapter.
	 */
	public boolean hasDownloadTaskExists(String bookId){
        SQLiteDatabase readableDb = super.getReadableDatabase();
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId+"=?"
    			, new String[]{bookId}
    			, null, null, null); 
        try{
        	return cursor.getCount() > 0;
        }
        finally{    	
            cursor.close();
        }    	
        
	}	
	
	/**
	 * Only the request's BookId is checked.
	 */
	public boolean hasDownloadTaskExists(DownloadTask.Request downloadTaskRequest){
        return Instance.hasDownloadTaskExists(downloadTaskRequest.BookId);
	}	
	
	public DownloadTask queryDownloadingItem(DownloadTask.Request request){

        return this.queryDownloadingItem(request.BookId);
	}
	
	/**
	 * Returns null when the book has no row; otherwise the first row the query yields, and with no
	 * ORDER BY the order among several rows of one book is up to SQLite.
	 */
	public DownloadTask queryDownloadingItem(String bookId){
        SQLiteDatabase readableDb = super.getReadableDatabase();
        Cursor cursor = readableDb.query(DownloadTableSchema.TableName, null,  DownloadTableSchema.Field_BookId+"=?"
			, new String[]{bookId}
            , null, null, null); 
        try{
        	if(cursor.getCount() == 0){
        		return null;
        	}
            // Moves from before the first row onto the first row; the count check above guarantees
            // it exists.
            cursor.moveToNext();
        	return this.parseFromCursor(cursor);
        }
        finally{    	
            cursor.close();
        }
	}
	
	/**
	 * Handlers run one after another on the calling thread, so an exception from one skips the
	 * rest and reaches the method that wrote.
	 */
	public void notifyDataChangedToObservers(){
		for (IDownloadChangedHandler downloadChangedHandler : shelfDataChangedObservers) {
			downloadChangedHandler.onDataChanged();
		}
	}
}
