/*
 * Book access contract: read meta and chapters, change a chapter's pay status, merge chapters from
 * another book, and release the underlying resources.
 */
package com.beldarel.snrs.bbk;

import com.beldarel.snrs.bbk.struct.BBKMetaStruct;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;

import java.io.IOException;
import java.util.Map;

public interface IBBKFile extends IDispose
{
	BBKMetaStruct getBookMeta();

	Map<Integer, ChapterBasicInfo> queryAllChapterBasicInfo();

	boolean isChapterDataExist(int chapterIndex);

	ChapterDataStruct loadChapterData(int chapterIndex) throws IOException, BBKParseException;

	/**
	 * Stored as a single byte in the chapter record.
	 */
	void setChapterPayStatus(int chapterIndex, int payStatus) throws IOException;

	void combineWithBBKFile(IBBKFile combineFile) throws Exception;
}
