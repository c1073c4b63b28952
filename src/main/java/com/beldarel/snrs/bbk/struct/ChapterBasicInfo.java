/*
 * Mutable chapter record with an index, an id, a title and two int codes, dataType and feeType,
 * read and written through plain accessors. Nothing here gives those codes a meaning or checks
 * their range, and fields start at 0 or null.
 */
package com.beldarel.snrs.bbk.struct;

public class ChapterBasicInfo {
	private int chapterIndex;
	private String chapterId;
	private String title;
	private int dataType;
	private int feeType;

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}
}
