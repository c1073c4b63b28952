/*
 * Holds a book's chapters keyed by integer id, filled by merging either another BookChapters or
 * the chapter table of a BBKFile's metadata. The map is created lazily in getChapters, and the
 * merge, lookup and count methods all go through it, so a null map left by setChapters(null) or
 * deserialization becomes an empty one on first use. A merge overwrites any entry with the same
 * id, so the last source merged wins.
 */
package com.beldarel.bbreader.data.entities;

import com.beldarel.bbreader.data.entities.book.Chapter;
import com.beldarel.snrs.bbk.BBKFile;
import com.beldarel.snrs.bbk.struct.BBKMetaStruct;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BookChapters implements Serializable {
	private static final long serialVersionUID = -1712697082232748266L;
	private String bookId;
	private Map<Integer, Chapter> chapters;

	/**
	 * @return the chapters
	 */
	public Map<Integer, Chapter> getChapters() {
		if (chapters == null) {
			chapters = new HashMap<Integer, Chapter>();
		}
		return chapters;
	}

	/**
	 * @param chapters
	 *            the chapters to set
	 */
	public void setChapters(Map<Integer, Chapter> chapters) {
		this.chapters = chapters;
	}

	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * @param bookId
	 *            the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * Copies entries by reference, so this object and the source hold the same Chapter instances
	 * afterwards.
	 */
	public void combineFrom(BookChapters bookChapters) {
		Map<Integer, Chapter> chaptersMap = bookChapters.getChapters();
		Iterator<Map.Entry<Integer, Chapter>> iterator = chaptersMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Chapter> pair = iterator.next();
			getChapters().put(pair.getKey(), pair.getValue());
		}
	}

	/**
	 * Builds a fresh Chapter from each entry's id and title only; merging a file that has chapter
	 * 3 replaces any existing chapter 3 entirely.
	 */
	public void combineFrom(BBKFile bbkFile) {
		BBKMetaStruct bookMeta = bbkFile.getBookMeta();
		Map<Integer, ChapterBasicInfo> chaptersMap = bookMeta.getChapterBasicInfo();
		Iterator<Map.Entry<Integer, ChapterBasicInfo>> iterator = chaptersMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ChapterBasicInfo> pair = iterator.next();
			Chapter chapter = new Chapter(pair.getKey(), pair.getValue().getTitle());
			getChapters().put(pair.getKey(), chapter);
		}
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Chapter getChapter(int chapterid) {
		return getChapters().get(chapterid);
	}

	/**
	 * Counts distinct ids, not the highest id: ids 1, 2 and 5 give 3.
	 */
	public int getChaptersNum() {
		return getChapters().size();
	}
}
