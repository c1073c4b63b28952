/*
 * Writes a bbk book as two streams. The text header holds a book info line, chapter info JSON
 * lines, a divider and chapter meta JSON lines; the binary data stream holds a 16-byte file guid
 * followed by one segment per chapter. Calls must follow the header order: addBookInfo then
 * endBuildBookInfo, chapter infos then endBuildChapterBasicInfo, addChapterMetaStruct for each
 * chapter, then endBuildChapterDataSegments and endBuildChapterDataDict. The data stream offset is
 * tracked so each chapter meta records where its segment starts and how long it is. The state
 * field only records progress and is never checked.
 */
package com.beldarel.snrs.bbk.build;

import com.beldarel.snrs.bbk.IDispose;
import com.beldarel.snrs.bbk.format.BBKParserToolkit;
import com.beldarel.snrs.bbk.format.ContentDataEncoderV1;
import com.beldarel.snrs.bbk.format.IContentDataEncoder;
import com.beldarel.snrs.bbk.format.SerializeConverter;
import com.beldarel.snrs.bbk.genuine.BookGenuineGen;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * bbk文件生成器
 *
 */
public class BBKBuilder implements IDispose
{
	public enum BuildingState
	{
		NotPrepared,
		Prepared,
		EndBookInfo,
		EndChapterList,
		EndChapterDataDict,
		EndChapterData,
		BuildEnd
	}
	
	private String fileGuid;
	private String bookName;
	private String bookId;
	private String author;
	
	private Map<Integer, ChapterMetaStruct> chapterDict = new HashMap<Integer, ChapterMetaStruct>();
	private BuildingState buildingState = BuildingState.NotPrepared;
	/**
	 * Byte offset of the next write in the data stream; it starts at 0, becomes 16 after the guid
	 * and grows by each segment's length.
	 */
	private long currentDataStreamPosition;
	
	private BBKBuildStream bbkHeaderOutput;
	private BBKBuildStream bbkDataOutput;
	
	private Map<Integer, ChapterBasicInfo> chaptersBasicInfo;
	
	private IContentDataEncoder contentDataEncoder;
	
	private String genuineMark;
	
	/**
	 * 
	 * @param bbkHeaderOutput bbk头生成流接口
	 * @param bbkDataOutput bbk数据段生成流接口
	 * @param genuineMark 用于计算章节数据校验hash的标识
	 */
	public BBKBuilder(BBKBuildStream bbkHeaderOutput, BBKBuildStream bbkDataOutput, String genuineMark)
	{
		this.bbkHeaderOutput = bbkHeaderOutput;
		this.bbkDataOutput = bbkDataOutput;
		
		this.chaptersBasicInfo = new HashMap<Integer, ChapterBasicInfo>();
		
		this.contentDataEncoder = new ContentDataEncoderV1();

		this.genuineMark = genuineMark;
	}
	
	public BuildingState getBuildingState()
	{
		return this.buildingState;
	}
	
	/**
	 * 开始构建bbk文件
	 */
	public void beginBuild()
	{
		this.buildingState = BuildingState.Prepared;
	}
	
	/**
	 * 结束构建bbk文件
	 */
	public void endBuild()
	{
		this.buildingState = BuildingState.BuildEnd;
	}
	
	/**
	 * 完成bbk文件的基本信息生成
	 * @throws Exception
	 */
	public void endBuildBookInfo() throws Exception
	{
		this.buildingState = BuildingState.EndBookInfo;
		
		// Fields are joined with '$', which the parser splits on, so they must not contain '$'
		// themselves.
		String data = this.bookName + "$" + this.bookId + "$" + this.author + "$" +this.fileGuid;
		this.bbkHeaderOutput.writeLine(data);
		this.bbkHeaderOutput.flush();

		// The guid must encode to exactly 16 bytes in the platform charset, because readers take
		// the first 16 bytes of the data file as the guid; the header line is already written
		// before this check runs.
		byte[] fileGuidRaw = this.fileGuid.getBytes();
		if (fileGuidRaw.length != 16)
		{
			throw new Exception("fildguid is not 16 bytes");
		}
		this.bbkDataOutput.write(this.fileGuid.getBytes());
		this.currentDataStreamPosition += fileGuidRaw.length;
		
		this.bookName = null;
		this.bookId = null;
		this.author = null;
		this.fileGuid = null;
	}
	
	/**
	 * 完成bbk文件的章节基本信息索引词典生成
	 * @throws Exception
	 */
	public void endBuildChapterBasicInfo() throws Exception
	{
		this.buildingState = BuildingState.EndChapterList;
		
		Collection<ChapterBasicInfo> chaptersInfo = this.chaptersBasicInfo.values();
		// Lines come out in HashMap iteration order, which need not follow chapter index.
		for (ChapterBasicInfo chapterBasicInfo : chaptersInfo)
		{
			String json = SerializeConverter.convertChapterBasicInfoToJson(chapterBasicInfo);
			this.bbkHeaderOutput.writeLine(json);
		}
		// The divider tells the parser that the following lines are chapter meta JSON rather than
		// chapter info JSON.
		this.bbkHeaderOutput.writeLine(BBKParserToolkit.FORMAT_DIVIDER_CHAPTERINFOS_END);
		this.bbkHeaderOutput.flush();
	}
	
	/**
	 * 完成bbk文件的章节详细信息词典生成
	 * @throws Exception
	 */
	public void endBuildChapterDataDict() throws Exception
	{
		this.buildingState = BuildingState.EndChapterDataDict;

		// Each meta already carries the refAddr and length set by addChapterMetaStruct, so all
		// chapters must be added before this runs.
		Iterator<Map.Entry<Integer, ChapterMetaStruct>> iterator = this.chapterDict.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Integer, ChapterMetaStruct> chapterMeta = iterator.next();
			ChapterMetaStruct chapterMetaStruct = chapterMeta.getValue();
			String json = SerializeConverter.convertChapterMetaStructToJson(chapterMetaStruct);
			this.bbkHeaderOutput.writeLine(json);
		}
		
		this.bbkHeaderOutput.flush();
	}
	
	/**
	 * 完成bbk文件的章节数据生成
	 * @throws IOException
	 */
	public void endBuildChapterDataSegments() throws IOException
	{
		this.bbkDataOutput.flush();
		
		this.buildingState = BuildingState.EndChapterData;
	}
	
	/**
	 * 初始化bbk基础信息：书名、书籍标识、作者、当前bbk文件guid
	 * @param bookName
	 * @param bookId
	 * @param author
	 * @param fileGuid
	 */
	public void addBookInfo(String bookName, String bookId, String author, String fileGuid)
	{
		this.bookName = bookName;
		this.bookId = bookId;
		this.author = author;
		this.fileGuid = fileGuid;
	}
	
	/**
	 *添加章节基本信息
	 * @param chapterBasicInfo
	 */
	public void addChapterBasicInfo(ChapterBasicInfo chapterBasicInfo)
	{
		this.chaptersBasicInfo.put(chapterBasicInfo.getChapterIndex(), chapterBasicInfo);
	}
	
	private ChapterBasicInfo tryGetChapterInfo(int chapterIndex)
	{
		return chaptersBasicInfo.get(chapterIndex);
	}
	
	/**
	 * 添加章节详细信息和章节数据，使用给定的章节序号
	 * @param chapterIndex
	 * @param chapterDataMeta
	 * @param chapterData
	 * @throws Exception 
	 */
	public void addChapterMetaStruct(int chapterIndex, ChapterMetaStruct chapterDataMeta, ChapterDataStruct chapterData) throws Exception
	{
		// Segment layout is a 16-byte hash, 1 pay-status byte, then the encoded content. For
		// example, a chapter at offset 16 with 200 gzip bytes gets refAddr 16 and length 217, and
		// the next chapter starts at 233.
		chapterDataMeta.setRefAddr(this.currentDataStreamPosition);
		int dataLen = 0;
		
		ChapterBasicInfo chapterBasicInfo = this.tryGetChapterInfo(chapterIndex);
		// The stored chapter info is attached only when the meta has none of its own, so basic
		// infos should be added before chapter data.
		if (chapterBasicInfo != null && chapterDataMeta.getChapterBasicInfo() == null)
		{
			chapterDataMeta.setChaptersBasicInfo(chapterBasicInfo);
		}
		
		//用salt计算对应当前章节内容的16bytes校验hash
		String segHashStr = BookGenuineGen.computeResult(chapterDataMeta.getDataSalt(), this.genuineMark);
		byte[] segHash = segHashStr.getBytes();
		if (segHash.length != 16)
		{
			throw new Exception("seg hash of chapter data is not 16 bytes");
		}
		dataLen += segHash.length;
		this.bbkDataOutput.write(segHash);

		
		// Counted as one byte in the length, matching the single byte the parser reads back.
		this.bbkDataOutput.write(chapterData.getPayStatus());
		dataLen += 1;
		
		byte[] rawData = this.contentDataEncoder.encode(chapterData.getRawData());
		this.bbkDataOutput.write(rawData);
		dataLen += rawData.length;
		
		chapterDataMeta.setLength(dataLen);
		
		
		this.currentDataStreamPosition += dataLen; 
		// Adding the same index twice writes both segments but keeps only the last meta in the
		// dictionary.
		this.chapterDict.put(chapterIndex, chapterDataMeta);
	}
	
	/**
	 * 添加章节详细信息和章节数据，使用ChapterMetaStruct的章节序号作为当前章节的序号
	 * @param chapterDataMeta
	 * @param chapterData
	 * @throws Exception
	 */
	public void addChapterMetaStruct(ChapterMetaStruct chapterDataMeta, ChapterDataStruct chapterData) throws Exception
	{
		int chapterIndex = chapterDataMeta.getChapterIndex();
		this.addChapterMetaStruct(chapterIndex, chapterDataMeta, chapterData);
	}
	
	@Override
	public void dispose()
	{
		try
		{
			// If a close throws, the exception is printed and both fields keep their references.
			this.bbkHeaderOutput.close();
			this.bbkDataOutput.close();
			
			this.bbkHeaderOutput = null;
			this.bbkDataOutput = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
