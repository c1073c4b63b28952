/*
 * Builds BBK book packages with BBKBuilder and reads them back through BBKFile: book info, chapter
 * titles, fee types, pay status and chapter text. Each package is two files, the given path with
 * "h" and with "d" appended. Every chapter carries an account mark that BookGenuineValidator
 * compares with its current mark when a chapter is loaded. setUp sets that mark to "SampleAccount"
 * and gives each test its own temp directory. Tests also combine two packages, change a pay status
 * on disk, and check a package after TestStraper has run on it.
 */
package com.beldarel.snrs.bbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.snrs.bbk.build.BBKBuildStreamV1;
import com.beldarel.snrs.bbk.build.BBKBuilder;
import com.beldarel.snrs.bbk.genuine.BookGenuineValidator;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;
import com.beldarel.snrs.bbk.struct.PayStatus;
import com.beldarel.snrs.bbk.struct.PayType;
import com.pelmedex.bbk.TestSuite.TestStraper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBKFileTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Chapters are checked against the validator's mark at load time, so every test starts
        // from the account the default builds use.
        BookGenuineValidator.getInstance().alterAccountMark("SampleAccount");
        dir = Files.createTempDirectory("bbk").toFile();
    }

    /** Builds chapters from..to of book 108201 at uri, as the store builds a package. */
    private static void build(String uri, String mark, int from, int to) throws Exception {
        // The builder calls must follow this order: book info, then chapters, then the closing
        // steps for info, dictionary, segments and the whole build.
        BBKBuilder builder = new BBKBuilder(new BBKBuildStreamV1(uri + "h"), new BBKBuildStreamV1(uri + "d"), mark);
        builder.beginBuild();
        // The id is padded with underscores and cut to 16 characters; for chapters 1 to 3
        // "guid1-3" plus padding gives "guid1-3_________".
        builder.addBookInfo("山海", "108201", "作者007", ("guid" + from + "-" + to + "____________").substring(0, 16));
        builder.endBuildBookInfo();
        for (int i = from; i <= to; i++) {
            ChapterBasicInfo info = new ChapterBasicInfo();
            info.setChapterId("108201_" + i);
            info.setChapterIndex(i);
            info.setTitle("第" + i + "章");
            // Every chapter is marked as needing payment but stored as paid, so the two fields can
            // be told apart in the assertions.
            info.setFeeType(PayType.NeedPay);
            builder.addChapterBasicInfo(info);
            ChapterMetaStruct meta = new ChapterMetaStruct();
            meta.setDataSalt("salt" + i);
            ChapterDataStruct data = new ChapterDataStruct();
            data.setPayStatus(PayStatus.Payed);
            data.setRawData(("第" + i + "章 正文").getBytes(StandardCharsets.UTF_8));
            builder.addChapterMetaStruct(i, meta, data);
        }
        builder.endBuildChapterBasicInfo();
        builder.endBuildChapterDataDict();
        builder.endBuildChapterDataSegments();
        builder.endBuild();
        builder.dispose();
    }

    /**
     * Chapter text is stored as UTF-8 bytes, so it is decoded the same way.
     */
    private static String text(BBKFile bbk, int chapter) throws Exception {
        return new String(bbk.loadChapterData(chapter).getRawData(), StandardCharsets.UTF_8);
    }

    @Test
    public void builtBookReadsBackKeepsItsPayStatusAndCombinesNewChapters() throws Exception {
        String uri = dir + "/108201.bbk";
        build(uri, "SampleAccount", 1, 3);
        BBKFile bbk = new BBKFile(uri);
        assertEquals("山海", bbk.getBookMeta().getBookName());
        assertEquals("作者007", bbk.getBookMeta().getAuthor());
        // get(2) must give chapter 2, so the lookup goes by chapter index.
        assertEquals("第2章", bbk.queryAllChapterBasicInfo().get(2).getTitle());
        assertEquals(PayType.NeedPay, bbk.queryAllChapterBasicInfo().get(2).getFeeType());
        assertEquals("第2章 正文", text(bbk, 2));
        assertEquals(PayStatus.Payed, bbk.loadChapterData(2).getPayStatus());

        // The new pay status must survive reload(), and the text must stay readable afterwards.
        bbk.setChapterPayStatus(2, PayStatus.NeedPay);
        bbk.reload();
        assertEquals(PayStatus.NeedPay, bbk.loadChapterData(2).getPayStatus());
        assertEquals("第2章 正文", text(bbk, 2));

        // Chapters 3 to 5 overlap the first package at chapter 3, so the combined book has 5
        // chapters, not 6.
        build(dir + "/more.bbk", "SampleAccount", 3, 5);
        BBKFile more = new BBKFile(dir + "/more.bbk");
        bbk.combineWithBBKFile(more);
        assertEquals(5, bbk.getBookMeta().getChapterDict().size());
        bbk.dispose();
        // Reopening from the path checks that the combined chapters were written to the files, not
        // only kept in memory.
        BBKFile reopened = new BBKFile(uri);
        for (int i = 1; i <= 5; i++) {
            assertEquals("第" + i + "章 正文", text(reopened, i));
        }
        assertEquals(PayStatus.Payed, reopened.loadChapterData(5).getPayStatus());
        assertFalse(reopened.isChapterDataExist(6));
        reopened.dispose();
        more.dispose();
    }

    @Test
    public void chapterMarkedForAnotherAccountFailsTheGenuineCheck() throws Exception {
        build(dir + "/other.bbk", "AnotherAccount", 1, 1);
        BBKFile bbk = new BBKFile(dir + "/other.bbk");
        try {
            // The chapter was built with "AnotherAccount" while the validator holds
            // "SampleAccount", so loading must throw with this message.
            bbk.loadChapterData(1);
            fail("read a chapter marked for another account");
        } catch (BBKParseException expected) {
            assertEquals("invalide chapter security data", expected.getMessage());
        }
        // The same open BBKFile reads the chapter once the mark matches, because the mark is
        // checked at each load.
        BookGenuineValidator.getInstance().alterAccountMark("AnotherAccount");
        assertEquals("第1章 正文", text(bbk, 1));
        bbk.dispose();
    }

    @Test
    public void testStraperReadsItsBook() throws Exception {
        // its path uses Windows separators; here it names a file in the working directory
        String uri = "c:\\bbk_file_test\\a.bbk";
        try {
            build(uri, "SampleAccount", 1, 4);
            TestStraper.main(new String[0]);
            BBKFile read = new BBKFile(uri);
            // The chapter was built as paid, so reading NeedPay means TestStraper's run changed
            // it.
            assertEquals(PayStatus.NeedPay, read.loadChapterData(1).getPayStatus());
            read.dispose();
        } finally {
            // The files sit in the working directory, not the temp directory, so they are removed
            // even when the test fails.
            new File(uri + "h").delete();
            new File(uri + "d").delete();
        }
    }
}
