/*
 * Reads the bbk format back. parseBBKMeta walks the header file line by line: the first line is
 * '$'-separated book info, the following lines are chapter info JSON up to the divider, and the
 * rest are chapter meta JSON linked to the infos already read. parseChapterData splits one chapter
 * segment from the data file into its hash, pay status and decoded content. readDataFileGuid
 * returns the 16-byte guid at the start of the data file.
 */
package com.beldarel.snrs.bbk.format;

import android.util.Log;

import com.beldarel.snrs.bbk.BBKParseException;
import com.beldarel.snrs.bbk.RefType;
import com.beldarel.snrs.bbk.struct.BBKMetaStruct;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责bbk格式解析的工具类
 *
 */
public class BBKParserToolkit
{
	/**
	 * Written as its own header line after the chapter infos; any line equal to it switches the
	 * parser to chapter meta lines.
	 */
	public static final String FORMAT_DIVIDER_CHAPTERINFOS_END = "FORMAT_DIVIDER_CHAPTERINFOS_END";
	
	/**
	 * 解析给定路径的bbk头文件：书籍基本信息、章节基本信息列表和章节详细信息词典
	 * @param bbkHeadPath
	 * @return
	 * @throws Exception
	 */
	public static BBKMetaStruct parseBBKMeta(String bbkHeadPath) throws Exception
	{
		Log.i("msg", bbkHeadPath);
		if (new File(bbkHeadPath).exists() == false)
		{
			throw new BBKParseException("bbk meta file not found..." + bbkHeadPath);
		}

		String line;
		BBKMetaStruct meta = new BBKMetaStruct();
		
		FileInputStream bbkHeadStream = new FileInputStream(bbkHeadPath);
		BufferedReader reader = new BufferedReader(new InputStreamReader(bbkHeadStream));
		boolean hasBookNameIdReaded = false, hasChapterListReaded = false;

		
		try
		{
			while ((line = reader.readLine()) != null)
			{
				if (hasBookNameIdReaded == false)
				{
					// The line needs four fields. Split drops trailing empty strings, so an empty
					// guid leaves only three fields and the indexing below fails.
					String[] bookInfo = line.split("\\$");
					meta.setBookName(bookInfo[0]);
					meta.setBookId(bookInfo[1]);
					meta.setAuthor(bookInfo[2]);
					meta.setFileGuid(bookInfo[3]);

					hasBookNameIdReaded = true;
					continue;
				}
			
				if (line.equals(BBKParserToolkit.FORMAT_DIVIDER_CHAPTERINFOS_END))
				{
					hasChapterListReaded = true;
					continue;
				}
			
				if (hasChapterListReaded == false)
				{
					ChapterBasicInfo chapterInfo = BBKParserToolkit.parseChapterBasicInfoFromJson(line);
					meta.addChapterBasicInfo(chapterInfo);
				}
				else
				{
					// The chapter index comes back through the RefType out-parameter, since the
					// parse method returns only the meta.
					RefType<Integer> chapterIndex = new RefType<Integer>();
					ChapterMetaStruct chapterMeta = SerializeConverter.parseChapterMetaStructFromJson(line, 
							chapterIndex, meta.getChapterBasicInfo());
					meta.putChapterMeta(chapterIndex.getValue(), chapterMeta);
				}
			}
		}
		finally
		{
			// Closing the reader also closes the file stream.
			reader.close();
		}
		return meta;
	}
	
	/**
	 * 解析给定数据的章节数据结构
	 * @param chapterMeta
	 * @param raw
	 * @param decoder
	 * @return
	 * @throws BBKParseException
	 * @throws IOException 
	 */
	public static ChapterDataStruct parseChapterData(ChapterMetaStruct chapterMeta, byte[] raw, IContentDataDecoder decoder) throws BBKParseException, IOException
	{
		ChapterDataStruct data = new ChapterDataStruct();
		
		ByteArrayInputStream bis = new ByteArrayInputStream(raw);
		byte[] segHash = new byte[16];
		bis.read(segHash);
		data.setSegmentHash(new String(segHash));
		
		data.setPayStatus(bis.read());
		
		// The length covers the hash, the pay byte and the content, so the content is the length
		// minus 17; for datalen 217 that gives 200 bytes.
		int contentLength = chapterMeta.getLength() - 16/*segHash*/ - 1/*payStatus*/;
		// A negative or oversized content length throws before the array is allocated.
		if (contentLength < 0 || contentLength > raw.length)
		{
			throw new BBKParseException("invalid chapter data length..." + chapterMeta.getLength());
		}
		byte[] contentRaw = new byte[contentLength];
		bis.read(contentRaw);
		data.setRawData(decoder.decode(contentRaw));
		
		return data;
	}
	
	public static ChapterBasicInfo parseChapterBasicInfoFromJson(String json) throws JSONException
	{
		ChapterBasicInfo info = new ChapterBasicInfo();
		
		JSONObject jsonObj = new JSONObject(json);
		info.setChapterIndex(jsonObj.getInt("chapterIndex"));
		info.setChapterId(jsonObj.getString("chapterId"));
		info.setTitle(jsonObj.getString("title"));
		
		if (jsonObj.has("dataType"))
		{
			info.setDataType(jsonObj.getInt("dataType"));
		}
		
		// The 'status' key holds the fee type, as written by SerializeConverter.
		if (jsonObj.has("status"))
		{
			info.setFeeType(jsonObj.getInt("status"));
		}
		
		return info;
	}
	
	public static String readDataFileGuid(RandomAccessFile dataFileStream) throws IOException
	{
		// The guid occupies bytes 0 to 15, written first by BBKBuilder.endBuildBookInfo.
		dataFileStream.seek(0);
		byte[] buf = new byte[16];
		
		dataFileStream.read(buf);
		
		return new String(buf);
	}
}
