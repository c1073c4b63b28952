/*
 * Pairs a chapter's storage position (refAddr, length) and salt with a ChapterBasicInfo, to which
 * index, title, type, fee and id accessors delegate. A ChapterBasicInfo must be set before any
 * delegating accessor is called, or it throws NullPointerException.
 */
package com.beldarel.snrs.bbk.struct;

public class ChapterMetaStruct {
	
	private long refAddr;
	private int length;
	private String dataSalt;
	/**
	 * Held by reference, so the delegating setters change an object other holders may share.
	 */
	private ChapterBasicInfo chapterBasicInfo;
	public int getChapterIndex(){
		return this.chapterBasicInfo.getChapterIndex();
	}
	
	/**
	 * Changing the index does not move the entry in maps already keyed by the old index.
	 */
	public void setChapterIndex(int chapterIndex){
		this.chapterBasicInfo.setChapterIndex(chapterIndex);
	}
	public String getTitle(){
		return this.chapterBasicInfo.getTitle();
	}
	
	public void setTitle(String title){
		 this.chapterBasicInfo.setTitle(title);
	}
    
	
	public long getRefAddr() {
		return refAddr;
	}
	public void setRefAddr(long refAddr) {
		this.refAddr = refAddr;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	
	public String getDataSalt(){
		return this.dataSalt;
	}
	

	public void setDataSalt(String dataSalt){
		this.dataSalt = dataSalt;
	}
	
	 public int getDataType(){
		return this.chapterBasicInfo.getDataType();
	}
	
	public void setDataType(int dataType){
		 this.chapterBasicInfo.setDataType(dataType);
	}
	
	public int getFeeType(){
	    return this.chapterBasicInfo.getFeeType();
	}
	
	public void setFeeType(int feeType){
	    this.chapterBasicInfo.setFeeType(feeType);
	}
	
	public String getChapterId(){
		return this.chapterBasicInfo.getChapterId();
	}
	
	public void setChapterId(String chapterId){
		
		 this.chapterBasicInfo.setChapterId(chapterId);
	}
	
	
	public void setChaptersBasicInfo(ChapterBasicInfo chapterInfo){
		this.chapterBasicInfo = chapterInfo;
	}

	public ChapterBasicInfo getChapterBasicInfo(){
		return this.chapterBasicInfo;
	}
	
}
