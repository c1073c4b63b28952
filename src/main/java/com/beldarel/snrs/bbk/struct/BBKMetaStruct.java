/*
 * Holds one book's metadata and two maps keyed by chapter index: chapter location metadata and
 * basic chapter info. Nothing keeps the two maps in step, so a chapter must be added to each
 * separately.
 */
package com.beldarel.snrs.bbk.struct;

import java.util.HashMap;
import java.util.Map;

public class BBKMetaStruct {
	private String bookName;
	private String bookId;
	private Map<Integer, ChapterMetaStruct> chapterDict = new HashMap<Integer, ChapterMetaStruct>();
	private Map<Integer, ChapterBasicInfo> chaptersBasicInfo = new HashMap<Integer, ChapterBasicInfo>();
	private String author;
	private String fileGuid;
	
	public String getBookName()
	{
		return bookName;
	}
	
	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}
	
	public String getBookId()
	{
		return bookId;
	}
	
	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}
	
	/**
	 * Returns the live map, so changes made by callers land in this object.
	 */
	public Map<Integer, ChapterMetaStruct> getChapterDict()
	{
		return this.chapterDict;
	}
	
	/**
	 * An existing entry at the same index is replaced.
	 */
	public void putChapterMeta(int chapterIndex, ChapterMetaStruct chapterMeta)
	{
		this.chapterDict.put(chapterIndex, chapterMeta);
	}
	
	/**
	 * Returns null when no chapter is stored at that index.
	 */
	public ChapterMetaStruct getChapterMetaStruct(int chapterIndex)
	{
		return this.chapterDict.get(chapterIndex);
	}
	
	/**
	 * Replaces the map reference, so later puts go into the caller's map.
	 */
	public void setChapterDict(Map<Integer, ChapterMetaStruct> chapterDict)
	{
		this.chapterDict = chapterDict;
	}
	
	public Map<Integer, ChapterBasicInfo> getChapterBasicInfo()
	{
		return chaptersBasicInfo;
	}
	
	public void addChapterBasicInfo(ChapterBasicInfo chapterInfo)
	{
		// The key is read once, so a later change to the info's index leaves it under the old key.
		this.chaptersBasicInfo.put(chapterInfo.getChapterIndex(), chapterInfo);
	}
	
	public void setAuthor(String author){
		this.author = author;
	}
	
	public String getAuthor(){
		return this.author;
	}
	
	public void setFileGuid(String fildGuid){
		this.fileGuid = fildGuid;
	}
	
	public String getFileGuid(){
		return this.fileGuid;
	}
}
