/*
 * Reads and extends a book stored as two files sharing one base path. The meta file holds chapter
 * entries, and the data file holds chapter records at the offsets those entries give. reload
 * parses the meta and opens the data file read-write, checking that both carry the same GUID.
 * loadChapterData and setChapterPayStatus then seek into the open stream, and combineWithBBKFile
 * appends missing chapters from another book to both files and re-parses the meta. Methods that
 * move the shared stream position are synchronized on the instance.
 */
package com.beldarel.snrs.bbk;

import com.beldarel.snrs.bbk.format.BBKParserToolkit;
import com.beldarel.snrs.bbk.format.ContentDataDecoderV1;
import com.beldarel.snrs.bbk.format.ContentDataEncoderV1;
import com.beldarel.snrs.bbk.format.IContentDataDecoder;
import com.beldarel.snrs.bbk.format.IContentDataEncoder;
import com.beldarel.snrs.bbk.format.SerializeConverter;
import com.beldarel.snrs.bbk.genuine.BookGenuineValidator;
import com.beldarel.snrs.bbk.struct.BBKMetaStruct;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;

public class BBKFile implements IBBKFile
{

	/**
	 * Parsed meta file, replaced by reload and at the end of combineWithBBKFile.
	 */
	private BBKMetaStruct bookMeta;
	/**
	 * Kept open read-write between reload and dispose; null after dispose.
	 */
	private RandomAccessFile dataFileStream;
	private IContentDataDecoder contentDataDecoder;
	private IContentDataEncoder contentDataEncoder;
	private String bbkUri;
	private String metaFilePath;
	private String dataFilePath;

	public BBKFile(String bbkUri)  throws Exception
	{
		this.bbkUri = bbkUri;
		// Both paths add one letter to the given URI, e.g. "book.bb" gives "book.bbh" and
		// "book.bbd".
		metaFilePath = bbkUri + "h";
		dataFilePath = bbkUri + "d";
		contentDataDecoder = new ContentDataDecoderV1();
		contentDataEncoder = new ContentDataEncoderV1();
		reload();
	}

	/**
	 * Can be called again after dispose, and any open stream is closed before reopening.
	 */
	public synchronized void reload() throws Exception
	{
			bookMeta = BBKParserToolkit.parseBBKMeta(metaFilePath);
			if (dataFileStream != null)
			{
				dataFileStream.close();
			}
			dataFileStream = new RandomAccessFile(dataFilePath, "rw");
			String dataFileGuid = BBKParserToolkit.readDataFileGuid(dataFileStream);
			// A GUID mismatch means the two files are not a pair. The stream is closed and
			// BBKParseException thrown, with bookMeta already replaced.
			if (!bookMeta.getFileGuid().equals(dataFileGuid))
			{
				// corrupt
				dataFileStream.close();
				throw new BBKParseException("file group not match..." + metaFilePath + "," + dataFilePath);
			}
	}

	public String getBBKUri()
	{
		return bbkUri;
	}

	@Override
	public BBKMetaStruct getBookMeta()
	{
		return bookMeta;
	}

	@Override
	public Map<Integer, ChapterBasicInfo> queryAllChapterBasicInfo()
	{
		return bookMeta.getChapterBasicInfo();
	}

	@Override
	public boolean isChapterDataExist(int chapterIndex)
	{
		// Existence is judged from the meta entries only; the data file is not read.
		ChapterMetaStruct chapterMeta = bookMeta.getChapterMetaStruct(chapterIndex);
		return chapterMeta != null;
	}

	@Override
	public synchronized ChapterDataStruct loadChapterData(int chapterIndex) throws IOException, BBKParseException
	{
		ChapterMetaStruct chapterMeta = bookMeta.getChapterMetaStruct(chapterIndex);
		ChapterDataStruct chapterData;
		// Returns null for a chapter with no meta entry rather than throwing.
		if (chapterMeta == null)
		{
			chapterData = null;
		}
		else
		{
			long refAddr = chapterMeta.getRefAddr();
			int dataLen = chapterMeta.getLength();
			dataFileStream.seek(refAddr);
			byte[] buffer = new byte[dataLen];
			// readFully throws EOFException if the file ends before dataLen bytes, e.g. for an
			// entry whose offset plus length passes the end of the data file.
			dataFileStream.readFully(buffer);
			chapterData = BBKParserToolkit.parseChapterData(chapterMeta, buffer, contentDataDecoder);
			// The chapter is rejected unless its salt and the hash read from the record agree
			// under BookGenuineValidator.
			boolean isValide = BookGenuineValidator.getInstance().isChapterValide(chapterMeta.getDataSalt(), chapterData.getSegmentHash());
			if (!isValide)
			{
				throw new BBKParseException("invalide chapter security data");
			}
		}
		return chapterData;
	}

	@Override
	public synchronized void setChapterPayStatus(int chapterIndex, int payStatus)
	        throws IOException
	{
		ChapterMetaStruct chapterMeta = bookMeta.getChapterMetaStruct(chapterIndex);
		// Does nothing for a chapter without a meta entry.
		if (chapterMeta != null)
		{
			long refAddr = chapterMeta.getRefAddr();
			// Record layout, as combineWithBBKFile writes it, is 16 hash bytes, one pay-status
			// byte, then content. For a record at offset 1000 the status byte sits at 1016.
			// writeByte keeps only the low 8 bits of payStatus.
			dataFileStream.seek(refAddr + 16);
			dataFileStream.writeByte(payStatus);
		}
	}

	/**
	 * Appends every chapter this book lacks, taking records from combineFile. Data is written
	 * first, then one JSON meta line per chapter. Chapters already present are skipped, so
	 * repeating the call with the same book adds nothing.
	 */
	@Override
	public synchronized void combineWithBBKFile(IBBKFile combineFile) throws Exception
	{
		PrintWriter metaFilePathWriter = null;
		try
		{
			// Append mode keeps the existing meta lines.
			FileOutputStream metaFilePathOut = new FileOutputStream(metaFilePath, true);
			metaFilePathWriter = new PrintWriter(metaFilePathOut);
			BBKMetaStruct targetChaptersMeta = combineFile.getBookMeta();
			Iterator<Map.Entry<Integer, ChapterMetaStruct>> iterator = targetChaptersMeta.getChapterDict().entrySet().iterator();
			// 定位数据文件尾部位置
			long curLen = dataFileStream.length();
			int dataLen = 0;// 记录当前新增章节数据的长度
			// 定位到数据文件尾部
			dataFileStream.seek(curLen);

			while (iterator.hasNext())
			{
				Map.Entry<Integer, ChapterMetaStruct> pair = iterator.next();
				Integer chapterIndex = pair.getKey();
				// 若当前数据文件没有该章节
				if (!this.isChapterDataExist(chapterIndex))
				{
					ChapterDataStruct targetChapterData = combineFile.loadChapterData(chapterIndex);
					// 存储该章节的头16字节
					byte[] segHashRaw = targetChapterData.getSegmentHash().getBytes();
					dataFileStream.write(segHashRaw);
					// Counts 16 regardless of segHashRaw.length, so the hash must encode to
					// exactly 16 bytes for the offsets to stay correct.
					dataLen += 16;
					// 1 字节
					dataFileStream.writeByte(targetChapterData.getPayStatus());
					dataLen += 1;
					// 添加该章节内容
					byte[] chapterData = contentDataEncoder.encode(targetChapterData.getRawData());
					dataFileStream.write(chapterData);
					dataLen += chapterData.length;

					// 获得该章节的描述信息
					ChapterMetaStruct targetChapterMeta = pair.getValue();
					// 修改该描述信息定位数据
					targetChapterMeta.setRefAddr(curLen);
					// Example: with curLen 5000 and 300 encoded content bytes, the entry gets
					// refAddr 5000 and length 317, and the next chapter starts at 5317.
					targetChapterMeta.setLength(dataLen);
					String jsonRaw = SerializeConverter.convertChapterMetaStructToJson(targetChapterMeta);
					// 将该记录添加到元数据文件
					metaFilePathWriter.println(jsonRaw);

					curLen = curLen + dataLen;
					dataLen = 0;
				}
			}
			metaFilePathWriter.flush();
			// PrintWriter reports write errors only through checkError, not by throwing.
			if (metaFilePathWriter.checkError())
			{
				throw new IOException("chapter meta write failure..." + metaFilePath);
			}
			// 重新获得原本文件在内存中的描述结构
			bookMeta = BBKParserToolkit.parseBBKMeta(metaFilePath);
		}
		finally
		{
			// On an exception this close also flushes meta lines printed so far, while bookMeta
			// keeps its earlier value.
			if (metaFilePathWriter != null)
			{
				metaFilePathWriter.close();
			}
		}
	}

	@Override
	public synchronized void dispose()
	{
		try
		{
			// Nulling the field makes a second dispose do nothing.
			if (dataFileStream != null)
			{
				dataFileStream.close();
				dataFileStream = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
