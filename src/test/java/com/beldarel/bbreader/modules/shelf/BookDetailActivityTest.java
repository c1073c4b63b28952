/*
 * Opens the book detail page with books taken from the store listing and checks its text, newest
 * chapters, cover, related books and the buttons that go to the reader or onto the shelf. setUp
 * empties the shelf table, so whether a book counts as shelved depends only on what each test
 * inserts. storeBook fetches the listed entity through the proxy, and open waits until three
 * chapter rows are drawn, which marks the page's remote data as loaded. Started intents are read
 * in order, so each click is followed by one read of the next started activity.
 */
package com.beldarel.bbreader.modules.shelf;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.readeroid.R;
import com.dradator.common.RemoteResult;
import com.evmerel.wjc.bbreader.activity.read.PageFlipActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Every shelf row is deleted so the add button and reading position start with no shelf
        // entry for any book.
        for (BookEntity book : BookEntityDao.Instance.queryAllBooks()) {
            BookEntityDao.Instance.deleteByDataId(book.getDataId());
        }
    }


    /** A book as the store lists it in category 11, which is how the shelf pages hand it on. */
    static BookEntity storeBook(String id) throws Exception {
        // Set on the callback thread and polled from the test thread; the AtomicReference makes
        // the handoff visible across them.
        final AtomicReference<BookEntity> found = new AtomicReference<BookEntity>();
        // Offset 0 with count 30 covers every book of category 11; an id not among them never sets
        // the reference, so the wait below does not end with a book.
        Ioc.resolve(IRemoteSrvProxy.class).queryBooks("11", 0, 30, result -> {
            for (BookEntity book : result.getResult().getBookItems()) {
                if (book.getDataId().equals(id)) {
                    found.set(book);
                }
            }
        });
        waitUntil(() -> found.get() != null);
        return found.get();
    }

    private static BookDetailActivity open(BookEntity book) throws Exception {
        Intent intent = new Intent().putExtra("book_entity", book);
        BookDetailActivity act = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final ViewGroup chapters = (ViewGroup) act.findViewById(R.id.areaLastChapters);
        // Three rows in areaLastChapters mark the extra info as arrived; every book opened here
        // has at least three chapters.
        waitUntil(() -> chapters.getChildCount() == 3);
        return act;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void showsTheStoreBookAddsItToTheShelfAndOpensItInTheReader() throws Exception {
        final BookDetailActivity act = open(storeBook("101"));
        // The root view is searched because the name, author and type text sit outside the
        // chapters area.
        View page = act.findViewById(R.id.areaLastChapters).getRootView();
        assertEquals("剑来江湖", text(page, R.id.tvBookName));
        assertEquals("作者：云中客", text(page, R.id.tvAuthor));
        assertEquals("分类：玄幻", text(page, R.id.tvBookType));
        ViewGroup chapters = (ViewGroup) act.findViewById(R.id.areaLastChapters);
        // Chapters run newest first: chapter 35 at the top and 33 third.
        assertEquals("第35章", text(chapters.getChildAt(0), R.id.tvChapterName));
        assertEquals("第33章", text(chapters.getChildAt(2), R.id.tvChapterName));

        final ImageView cover = (ImageView) act.findViewById(R.id.ivCover);
        // The cover loads in the background; the wait ends only when the drawable holds the very
        // bitmap Path returns for book 101.
        waitUntil(() -> Path.getBBKCoverImageByBookId("101") != null
                && ((BitmapDrawable) cover.getDrawable()).getBitmap() == Path.getBBKCoverImageByBookId("101"));
        final ImageView suggest = (ImageView) act.findViewById(R.id.ivSuggestBook2);
        // The suggestion slots stay hidden until the related books arrive.
        waitUntil(() -> suggest.getVisibility() == View.VISIBLE);
        suggest.performClick();
        Intent detail = started(act);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("星海尽头", ((BookEntity) detail.getSerializableExtra("book_entity")).getName());

        // Before the book is added, this button tries it: the reader gets the whole entity under
        // opended_book, with its total chapters.
        act.findViewById(R.id.btnTryReadeing).performClick();
        Intent reader = started(act);
        assertEquals(PageFlipActivity.class.getName(), reader.getComponent().getClassName());
        BookEntity tried = (BookEntity) reader.getSerializableExtra("opended_book");
        assertEquals("101", tried.getDataId());
        assertEquals(35, tried.getTotalChapters());

        // Adding stores the book at once and changes both buttons' text; from then on the reader
        // is given only the id under opended_book_id.
        act.findViewById(R.id.btnAdd2Shelf).performClick();
        BookEntity stored = BookEntityDao.Instance.queryByDataId("101");
        assertEquals("剑来江湖", stored.getName());
        assertEquals(35, stored.getTotalChapters());
        assertEquals(act.getString(R.string.text_online_hasaddtoshelf), text(page, R.id.btnAdd2Shelf));
        assertEquals(act.getString(R.string.text_online_reading), text(page, R.id.btnTryReadeing));
        act.findViewById(R.id.btnTryReadeing).performClick();
        assertEquals("101", started(act).getStringExtra("opended_book_id"));
    }

    @Test
    public void aChapterOpensTheReaderAtItForAStoreBookAndForAShelfBook() throws Exception {
        BookDetailActivity act = open(storeBook("101"));
        ((ViewGroup) act.findViewById(R.id.areaLastChapters)).getChildAt(1).performClick();
        // The second row is chapter 34, so the store book handed to the reader carries the read
        // position 34/0.
        assertEquals("34/0", ((BookEntity) started(act).getSerializableExtra("opended_book")).getLastReadPosition());

        BookEntity shelved = storeBook("102");
        // Storing 102 first makes the page treat it as a shelf book rather than a store book.
        BookEntityDao.Instance.insertOrUpdate(shelved);
        act = open(shelved);
        ((ViewGroup) act.findViewById(R.id.areaLastChapters)).getChildAt(0).performClick();
        // Row 0 is the newest chapter, chapter 6 of book 102.
        assertEquals("102", started(act).getStringExtra("opended_book_id"));
        // The reader is handed only the id, so the chosen chapter has to be on the shelf row.
        assertEquals("6/0", BookEntityDao.Instance.queryByDataId("102").getLastReadPosition());
    }

    @Test
    public void fewerThanThreeRelatedBooksLeaveTheSlotsHidden() throws Exception {
        BookDetailActivity act = open(storeBook("101"));
        // The content root's first child is the BookDetailView, whose related-books callback is
        // driven by hand below.
        BookDetailView view = (BookDetailView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        BooksItemList two = new BooksItemList();
        // Only two books for the three suggestion slots.
        two.setBookEntities(Arrays.asList(storeBook("102"), storeBook("107")));
        RemoteResult<BooksItemList> result = new RemoteResult<BooksItemList>();
        result.setResult(two);
        // Set INVISIBLE beforehand so the check shows the callback left the slot as it was.
        act.findViewById(R.id.ivSuggestBook1).setVisibility(View.INVISIBLE);
        // Called directly on the test thread with a result that carries no error.
        view.onRelativeBooksArrive(result);
        // Idles the looper so any view change the callback posts has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ivSuggestBook1).getVisibility());
    }
}
