/*
 * Command-line harness for the BBK book format. main sets the account mark on the validator, then
 * reads a BBK file. testGenSampleBook builds a book from a folder of numbered chapter files.
 * testReadBBKFile loads chapters, queries metadata and changes a chapter's pay status.
 */
package com.pelmedex.bbk.TestSuite;

import com.beldarel.snrs.bbk.BBKFile;
import com.beldarel.snrs.bbk.build.BBKBuildStreamV1;
import com.beldarel.snrs.bbk.build.BBKBuilder;
import com.beldarel.snrs.bbk.genuine.BookGenuineValidator;
import com.beldarel.snrs.bbk.struct.BBKMetaStruct;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

public class TestStraper {

	public static void main(String[] args) throws Exception {
		BookGenuineValidator.getInstance().alterAccountMark("SampleAccount");
		testReadBBKFile("c:\\bbk_file_test\\a.bbk");
	}

	private static void testGenSampleBook(String bookName,
			String dataDir) throws Exception {
		File[] files = new File(dataDir).listFiles();
		// Sorts by the number before the first underscore; names with no parsable number count as
		// 0 and sort first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				return Toolkit.parseIndexByFileName(file1.getName())
						- Toolkit.parseIndexByFileName(file2.getName());
			}
		});

		// The header and data outputs are written into the same folder that is being scanned.
		BBKBuildStreamV1 bbkhStream = new BBKBuildStreamV1(dataDir + "\\book.bbkh");
		BBKBuildStreamV1 bbkdStream = new BBKBuildStreamV1(dataDir + "\\book.bbkd");

		BBKBuilder builder = new BBKBuilder(bbkhStream, bbkdStream,
				"SampleAccount");
		builder.beginBuild();
		builder.addBookInfo(bookName, "108201", "作者007",
				UUID.randomUUID().toString().substring(0, 16));
		builder.endBuildBookInfo();

		int mockChapterId = 108001;
		int chapterIndex = 1;
		for (File f : files) {
			// Skips the book.bbkh and book.bbkd outputs and any cover file, so only chapter files
			// become chapters.
			if (f.getName().contains("bbk")||f.getName().contains("cover")) {
				continue;
			}

			// write basic meta info
			ChapterBasicInfo chapterInfo = new ChapterBasicInfo();
			// Integer addition runs before string concatenation, so the first chapter's id is
			// 108001 + 1 = "108002".
			chapterInfo.setChapterId(mockChapterId + chapterIndex + "");
			chapterInfo.setChapterIndex(chapterIndex);
			String chapterName = f.getName();
			// Takes the text after the first underscore as the title: "3_Intro.txt" becomes
			// "Intro.txt".
			chapterName = chapterName.substring(
					chapterName.indexOf("_") + 1, chapterName.length());
			chapterInfo.setTitle(chapterName);
			chapterInfo.setDataType(1);
			chapterInfo.setFeeType(1);
			builder.addChapterBasicInfo(chapterInfo);

			// add chapter datas
			ChapterMetaStruct chapterMeta = new ChapterMetaStruct();
			chapterMeta.setDataSalt("abcdefghi");

			ChapterDataStruct chapterData = new ChapterDataStruct();
			chapterData.setPayStatus(1);
			byte[] raw = Toolkit.readAllToRaw(f);
			chapterData.setRawData(raw);

			builder.addChapterMetaStruct(chapterIndex, chapterMeta,
					chapterData);

			chapterIndex++;
		}
		// The closing calls follow the order in which the sections were filled: chapter basic
		// info, data dictionary, then data segments, then the whole build.
		builder.endBuildChapterBasicInfo();
		builder.endBuildChapterDataDict();
		builder.endBuildChapterDataSegments();
		builder.endBuild();
		builder.dispose();
	}

	public static void testReadBBKFile(String uri) throws Exception {
		BBKFile bbkFile = new BBKFile(uri);
		// 加载前四章数据
		bbkFile.loadChapterData(1);
		bbkFile.loadChapterData(2);
		bbkFile.loadChapterData(3);
		bbkFile.loadChapterData(4);

		// 获取书籍基本信息
		BBKMetaStruct bookMeta = bbkFile.getBookMeta();
		bookMeta.toString();

		// 获取所有章节基本信息
		Map<Integer, ChapterBasicInfo> chaptersInfoList = bbkFile
				.queryAllChapterBasicInfo();
		chaptersInfoList.toString();

		bbkFile.setChapterPayStatus(1, 2);

		// Loads chapter 1 again after the setChapterPayStatus(1, 2) call on the same file.
		bbkFile.loadChapterData(1);

		bbkFile.dispose();
	}


}
