/*
 * Pages through a UTF-16LE text file with BookPageFactory and checks that paging back returns the
 * same page as paging forward. openBook sizes the page to hold an exact number of text lines, so
 * page breaks fall at known places. getBufBegin and getBufEnd are byte offsets into the file, and
 * m_lines holds the current page's lines.
 */
package com.evmerel.wjc.bbreader.activity.read;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.config.Path;
import com.dradator.common.io.StreamToolkit;
import com.evmerel.wjc.bbreader.activity.utils.DisplayUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookPageFactoryTest {

    /** A reader page of the given number of text lines, opened on a book file holding raw. */
    private static BookPageFactory openBook(byte[] raw, int lines) throws Exception {
        BehindCheck.start();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        BookPageFactory factory = new BookPageFactory(act, 320, 470);
        factory.setFontSize(18);
        // Height is the top and bottom margins plus lines × font size; with 3 lines and size 18
        // that is 54 pixels of text, so lines fill the height exactly.
        factory.setmHeight(2 * DisplayUtil.getTopBottomBianJu(act) + lines * factory.m_fontSize);
        factory.resetHeight();
        String path = Path.getRandomTmpPath();
        StreamToolkit.writeRawToFile(raw, path);
        factory.openBook(path, 0);
        return factory;
    }

    /** Paging back must give the page that paging forward gave, even when lines fill the height exactly. */
    @Test
    public void pageBackReturnsThePreviousPageWhenLinesFillTheHeightExactly() throws Exception {
        BookPageFactory factory = openBook("p1\np2\np3\np4\np5\np6\np7\n".getBytes("UTF-16LE"), 3);
        factory.nextPage(); // lays out the first page: p1, p2
        factory.nextPage();
        int second = factory.getBufBegin();
        factory.nextPage();
        factory.prePage();
        assertEquals(second, factory.getBufBegin());
        // The page before the third is the second page, starting at p3.
        assertEquals("p3", factory.m_lines.get(0).trim());
    }

    /**
     * A blank line is a blank paragraph, which paging back measures as paging forward does, and a
     * last byte without its partner ends the book.
     */
    @Test
    public void blankLinesAreBlankParagraphsAndAnOddLengthEndsTheBook() throws Exception {
        byte[] text = "p1\n\np2\n\np3\n\np4\n\np5\n\np6\n\np7".getBytes("UTF-16LE");
        // The added byte makes the length odd, leaving one byte without its partner at the end.
        BookPageFactory factory = openBook(Arrays.copyOf(text, text.length + 1), 8);
        factory.nextPage();
        assertEquals(Arrays.asList("p1", "", "p2", ""), factory.m_lines);
        factory.nextPage();
        factory.nextPage();
        factory.nextPage();
        // The lone last byte reads as the replacement character after p7, and the end offset is
        // the full 53 bytes.
        assertEquals(Arrays.asList("p7\uFFFD"), factory.m_lines);
        assertEquals(text.length + 1, factory.getBufEnd());
        factory.prePage();
        assertEquals(Arrays.asList("p5", "", "p6", ""), factory.m_lines);
        factory.prePage();
        // The page before p5 starts at p3: "p1\n\np2\n\n" is 8 UTF-16 characters, which is 16
        // bytes.
        assertEquals(16, factory.getBufBegin());
    }
}
