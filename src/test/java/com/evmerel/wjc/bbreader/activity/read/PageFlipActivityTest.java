/*
 * Drives the reader end to end under Robolectric: each test starts PageFlipActivity from the
 * intent that AppModule fires from a bare host activity, waits until a chapter is shown, then taps
 * page zones and menu buttons and checks the chapter index, page offsets, toasts and what the DAOs
 * kept. The catalog tests go from the reader into BookCatalogActivity, whose child pages the
 * nested shadow builds so their lists can be clicked, and then hand a result back to the reader.
 * Book rows persist in the shared DAO singleton, so setUp empties them before every test.
 */
package com.evmerel.wjc.bbreader.activity.read;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.bbreader.AppModule;
import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.reading.fonts.IFontsManager;
import com.beldarel.readeroid.R;
import com.evmerel.wjc.bbreader.activity.utils.StyleSaveUtil;
import com.evmerel.wjc.bbreader.database.BookMarkDao;
import com.evmerel.wjc.bbreader.database.BookMarkDataHandler.BookMarkRecord;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The reader (job 8) and its catalog and bookmarks (job 9), opened as AppModule opens them, on
 * book 101 of the store stand-in (35 chapters; its package holds chapters 1 to 10). The screen is
 * short, so a chapter takes two pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h100dp", shadows = PageFlipActivityTest.ShadowLocalActivityManager.class)
public class PageFlipActivityTest {

    /**
     * Robolectric cannot launch an ActivityGroup's children through ActivityThread on SDK 35; this
     * creates each one as its own activity and hands its window over.
     */
    @Implements(LocalActivityManager.class)
    public static class ShadowLocalActivityManager {
        /**
         * Keyed by the id passed to startActivity, so getActivity(id) returns the same child that
         * was built; starting an id twice keeps only the last child.
         */
        private final Map<String, Activity> children = new HashMap<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            // The intent must name a component whose class is an Activity subclass on the test
            // classpath: asSubclass throws ClassCastException otherwise, and an intent without a
            // component fails on the null getComponent.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The child is taken through create, start and resume before its window is returned,
            // so its views and list already exist when the group shows it.
            Activity child = Robolectric.buildActivity(type, intent).create().start().resume().get();
            children.put(id, child);
            return child.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // An id that was never started gives null.
            return children.get(id);
        }
    }

    /**
     * Host that AppModule starts the reader from; its shadow records each started intent for
     * start() to pick up.
     */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Removes every stored book so a shelf row left by an earlier test can't change where the
        // reader opens or what the off-shelf test finds.
        for (BookEntity book : BookEntityDao.Instance.queryAllBooks()) {
            BookEntityDao.Instance.deleteByDataId(book.getDataId());
        }
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }


    /**
     * Returns as soon as setup has run, before any chapter is shown; the failure test needs this,
     * because its reader finishes instead of loading.
     */
    private PageFlipActivity start(BookEntity book, boolean onShelf) {
        if (onShelf) {
            AppModule.openBook(from, book);
        } else {
            AppModule.openBookNotInDb(from, book);
        }
        // getNextStartedActivity consumes the recorded intent, so each call builds the reader from
        // the intent fired just above.
        return Robolectric.buildActivity(PageFlipActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private PageFlipActivity open(BookEntity book, boolean onShelf) throws Exception {
        final PageFlipActivity reader = start(book, onShelf);
        // chapterIndex stays 0 until a chapter is shown (the refused book still has 0 at its end),
        // so a positive value means the first page is ready.
        waitUntil(() -> reader.chapterIndex > 0);
        return reader;
    }

    private static BookEntity book101() {
        // Built anew on each call, so a test that changes the position, as the off-shelf test
        // does, can't leak it into the others.
        return new BookEntity("101", "剑来江湖", "", "云中客", 0, 1, 0, 35, 0);
    }

    /** Taps the page at x (left third: back, right third: forward, middle: menu). */
    private static void tap(PageFlipActivity reader, float x) {
        // Down and up at the same time and spot make a tap; y 50 is mid-height on the 100dp
        // screen, and on the 320dp width x 5 is in the left third, 315 in the right and 160 in the
        // middle.
        View page = reader.findViewById(R.id.content_layout);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        // Runs what the tap posted to the main looper, so the page turn, toast or menu is in place
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String firstLine(PageFlipActivity reader) {
        // First laid-out line of the current page, trimmed so surrounding spaces don't affect the
        // match.
        return reader.pagefactory.m_lines.get(0).trim();
    }

    @Test
    public void shelfBookFetchesItsPackageTurnsPagesAndKeepsThePosition() throws Exception {
        // a first start: the bundled font is copied into this test's storage
        SPHelper.getInstance().setBoolean("sdf_preload_8100", false);
        Ioc.resolve(IFontsManager.class).loadFonts();
        // Taken before opening, so the saved last-read time can be checked to be no earlier.
        long started = System.currentTimeMillis();
        BookEntityDao.Instance.insertOrUpdate(book101());
        PageFlipActivity reader = open(book101(), true);
        assertEquals("第一章 出山", firstLine(reader));
        assertNotNull(reader.pagefactory.font);

        // On the very first page a back tap doesn't turn; it only shows this toast.
        tap(reader, 5);
        assertEquals(reader.getString(R.string.tip_turnbook_alreadyfirstpage), ShadowToast.getTextOfLatestToast());
        tap(reader, 315);
        // The second page starts past offset 0 while the chapter is still 1: on this short screen
        // a chapter takes two pages.
        int secondPage = reader.pagefactory.getBufBegin();
        assertTrue(secondPage > 0);
        assertEquals(1, reader.chapterIndex);
        // A forward tap on chapter 1's second page moves to chapter 2.
        tap(reader, 315);
        assertEquals(2, reader.chapterIndex);
        assertEquals("第2章", firstLine(reader));
        // back from a chapter's start shows the page that ends the previous chapter
        tap(reader, 5);
        assertEquals(1, reader.chapterIndex);
        // The shown page ends at the buffer's length, so back from chapter 2's start landed on
        // chapter 1's last page, not its first.
        assertEquals(reader.pagefactory.getBufLength(), reader.pagefactory.getBufEnd());
        int lastPage = reader.pagefactory.getBufBegin();
        // The position is kept as "chapter/begin offset", e.g. "1/" followed by the last page's
        // offset, and is already stored while the reader is still open.
        assertEquals("1/" + lastPage, BookEntityDao.Instance.queryByDataId("101").getLastReadPosition());
        assertTrue(BookEntityDao.Instance.queryByDataId("101").getLastReadTime() >= started);

        // the menu's options are kept; back closes the reader
        tap(reader, 160);
        // The night option saves background 1 and marks its button with the checked colour; day
        // mode is then chosen again before closing.
        View night = reader.findViewById(R.id.reader_opt_night_mode);
        night.performClick();
        assertEquals(1, new StyleSaveUtil(reader).getreadbg());
        assertEquals(reader.getColor(R.color.clr_reader_menu_bg_checked), ((ColorDrawable) night.getBackground()).getColor());
        reader.findViewById(R.id.reader_opt_day_mode).performClick();
        reader.findViewById(R.id.reader_back).performClick();
        assertTrue(reader.isFinishing());
        // A second open reads the stored position and returns to the same chapter and page offset.
        PageFlipActivity again = open(book101(), true);
        assertEquals(1, again.chapterIndex);
        assertEquals(lastPage, again.pagefactory.getBufBegin());
    }

    @Test
    public void storeBookFetchesTheNextBlockAtTheEndOfThePackageAndStaysOffTheShelf() throws Exception {
        BookEntity book = book101();
        // "10/0" opens at offset 0 of chapter 10, the last chapter in the first package.
        book.setLastReadPosition("10/0");
        final PageFlipActivity reader = open(book, false);
        assertEquals(10, reader.chapterIndex);
        // The loaded package's dictionary then holds only chapters 1 to 10.
        assertEquals(10, PageFlipActivity.bbkFile.getBookMeta().getChapterDict().size());
        // Two forward taps pass chapter 10's two pages; chapter 11 is not in the package, so the
        // reader fetches another block, which the wait below covers.
        tap(reader, 315);
        tap(reader, 315);
        waitUntil(() -> reader.chapterIndex == 11);
        assertEquals("第11章", firstLine(reader));
        // After the fetch the dictionary holds 30 chapters, the block that ends at 30.
        assertEquals(30, PageFlipActivity.bbkFile.getBookMeta().getChapterDict().size());
        // Opened off the shelf, the book got no row even though reading moved on.
        assertNull(BookEntityDao.Instance.queryByDataId("101"));
    }

    @Test
    public void aBookThatCannotBeShownClosesTheReaderWithItsToast() throws Exception {
        // the store can't read this id and fails the package request
        final PageFlipActivity failed = start(new BookEntity("%zz", "坏书", "", "", 0, 1, 0, 3, 0), false);
        // The reader closes itself once the request fails, so the wait ends there.
        waitUntil(failed::isFinishing);
        assertEquals(failed.getString(R.string.tip_openbook_failure), ShadowToast.getTextOfLatestToast());

        // a paid book whose package is marked for another account fails the genuine check
        ShadowToast.reset();
        // The real account id is saved and put back straight after the wait, before any assert can
        // fail, so later tests keep the right account.
        String uid = BlendAccount.Instance.getAccount().getSaAcctId();
        BlendAccount.Instance.getAccount().setSaAcctId("someone-else");
        final PageFlipActivity refused = start(new BookEntity("103", "春风十里", "", "林小雨", 1, 0, 0, 5, 0), false);
        waitUntil(refused::isFinishing);
        BlendAccount.Instance.getAccount().setSaAcctId(uid);
        assertEquals(refused.getString(R.string.tip_openbook_failure), ShadowToast.getTextOfLatestToast());
        // The package was refused before any chapter was shown.
        assertEquals(0, refused.chapterIndex);
    }

    /**
     * A middle tap opens the menu; the catalog button hides it and starts the catalog for a
     * result, which is built here from that recorded intent.
     */
    private BookCatalogActivity openCatalog(PageFlipActivity reader) {
        tap(reader, 160);
        assertEquals(View.VISIBLE, reader.menu.getVisibility());
        reader.findViewById(R.id.reader_catalog).performClick();
        assertEquals(View.GONE, reader.menu.getVisibility());
        IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BookCatalogActivity.class, request.intent).setup().get();
    }

    /** Taps row position of the catalog page (0) or the bookmark page (1), then returns to the reader. */
    private void choose(PageFlipActivity reader, BookCatalogActivity catalog, String page, int position) {
        // The list lives in a child activity that the nested shadow built; it is found through the
        // group's manager by page id.
        ListView list = (ListView) catalog.getLocalActivityManager().getActivity(page).findViewById(R.id.listview);
        list.performItemClick(null, position, position);
        // A row tap finishes its child page.
        assertTrue(catalog.getLocalActivityManager().getActivity(page).isFinishing());
        // Delivers to the reader a cancelled result with no data, as the catalog closing would;
        // the jump is then awaited or checked by the caller.
        shadowOf(reader).receiveResult(new Intent(reader, BookCatalogActivity.class), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void catalogListsAllChaptersAndATapJumpsTheReaderThere() throws Exception {
        final PageFlipActivity reader = open(book101(), false);
        BookCatalogActivity catalog = openCatalog(reader);
        assertEquals("剑来江湖", ((TextView) catalog.findViewById(R.id.title)).getText().toString());
        final ListView list = (ListView) catalog.getLocalActivityManager().getActivity("catalog")
                .findViewById(R.id.listview);
        // The catalog lists all 35 chapters, more than the 10 in the package, and fills in later,
        // hence the wait.
        waitUntil(() -> list.getAdapter().getCount() == 35);
        // Position 30 is chapter 31, which has a proper name, while chapter 30 below shows only
        // its number.
        assertEquals("第三十一章 再会", list.getAdapter().getItem(30));

        // chapter 30 is the last of the block 1..30, which the package has only begun
        choose(reader, catalog, "catalog", 29);
        // Chapter 30 is outside the loaded package, so the jump includes a fetch.
        waitUntil(() -> reader.chapterIndex == 30);
        assertEquals("第30章", firstLine(reader));

        // past the last chapter the store has nothing more
        choose(reader, openCatalog(reader), "catalog", 34);
        // Chapter 35 takes two pages; the second forward tap goes past the book's end, which gives
        // this toast instead of a turn, possibly after a request, hence the wait.
        waitUntil(() -> reader.chapterIndex == 35);
        tap(reader, 315);
        tap(reader, 315);
        waitUntil(() -> reader.getString(R.string.tip_turnbook_alreadylastpage).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, reader.chapterIndex);
    }

    @Test
    public void bookmarkAddedOnAPageIsListedForItsBookAndOpensThere() throws Exception {
        // A mark for another book, so the count of 1 later shows the list holds only the open
        // book's marks.
        BookMarkRecord other = new BookMarkRecord();
        other.bookid = "102";
        other.chapterid = 3;
        other.description = "另一本书";
        BookMarkDao.bookInstance().insertRecord(from, other);

        BookEntityDao.Instance.insertOrUpdate(book101());
        PageFlipActivity reader = open(book101(), true);
        tap(reader, 315);
        // Begin offset of chapter 1's second page, where the mark is set.
        int page = reader.pagefactory.getBufBegin();
        tap(reader, 160);
        reader.findViewById(R.id.reader_mark).performClick();
        assertEquals(reader.getString(R.string.tip_bookmark_added), ShadowToast.getTextOfLatestToast());
        // Tapping the blank area closes the menu, so the next taps turn pages again.
        reader.findViewById(R.id.areaBlank).performClick();
        tap(reader, 315);
        tap(reader, 315);
        // Two turns lead away from the marked page, so reopening it below is a real jump.
        assertEquals(2, reader.chapterIndex);

        BookCatalogActivity catalog = openCatalog(reader);
        catalog.findViewById(R.id.tab_mark).performClick();
        ListView marks = (ListView) catalog.getLocalActivityManager().getActivity("bookmark")
                .findViewById(R.id.listview);
        assertEquals(1, marks.getAdapter().getCount());
        choose(reader, catalog, "bookmark", 0);
        // Choosing the mark returns to chapter 1 at the exact page offset it was set on.
        assertEquals(1, reader.chapterIndex);
        assertEquals(page, reader.pagefactory.getBufBegin());
    }
}
