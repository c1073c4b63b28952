/*
 * Drives each asynchronous call of the resolved IRemoteSrvProxy and checks the decoded answers
 * against the store's fixed data. Every call hands its answer to a Waiter, which blocks the test
 * thread until the callback fires on another thread, so assertions run only once a value has
 * arrived. The ids helper first fails on an error result and then reduces a page of books to its
 * ordered data ids, which most checks compare whole. The package test downloads a book's meta file
 * first and then combines later chapter blocks into that same BBKFile, so its steps must stay in
 * that order.
 */
package com.beldarel.bbreader.modules.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.data.entities.BookChapters;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BookExtraInfoDTO;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntityList;
import com.beldarel.bbreader.modules.reader.bbkextension.CombineResult;
import com.beldarel.snrs.bbk.BBKFile;
import com.dradator.common.Action;
import com.dradator.common.RemoteResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each remote call of the app's proxy against the book store stand-in and its data in stubs/store.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultRemoteSrvProxyTest {

    /**
     * Resolved in setUp only after BehindCheck.start has run, so every test uses the proxy as the
     * container gives it after that call.
     */
    private IRemoteSrvProxy proxy;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        proxy = Ioc.resolve(IRemoteSrvProxy.class);
    }

    /** Collects the one callback value, which arrives on a background thread. */
    static class Waiter<T> implements Action<T> {
        /**
         * A count of one means only the first execute releases await; a second callback would
         * overwrite value without waking anyone.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written on the callback thread and read after await returns; the latch's countdown and
         * await order the write before the read, so the value is visible without volatile.
         */
        private T value;

        @Override
        public void execute(T value) {
            this.value = value;
            latch.countDown();
        }

        T await() throws InterruptedException {
            // latch.await returns false on timeout, so a call that never answers fails with this
            // message after 20 seconds instead of hanging the run.
            assertTrue("no answer in time", latch.await(20, TimeUnit.SECONDS));
            return value;
        }
    }

    /**
     * Fails with the error's text when the result carries one, so a failed call shows its cause
     * rather than a later failure on the missing result.
     */
    private static List<String> ids(RemoteResult<BooksItemList> result) {
        assertFalse(String.valueOf(result.getError()), result.hasError());
        List<String> ids = new ArrayList<String>();
        for (BookEntity book : result.getResult().getBookItems()) {
            ids.add(book.getDataId());
        }
        return ids;
    }

    @Test
    public void categoriesAndPagedBooks() throws Exception {
        Waiter<RemoteResult<MarketClassifyEntityList>> tiles = new Waiter<>();
        proxy.queryMarketClassifiesAsync(tiles);
        // The first tile is checked fully: id 11 is also the category the paging calls below ask
        // for.
        List<MarketClassifyEntity> entities = tiles.await().getResult().getMarketClassEntities();
        assertEquals(3, entities.size());
        assertEquals("11", entities.get(0).getId());
        assertEquals("玄幻", entities.get(0).getName());
        assertTrue(entities.get(0).isTypeOfCustomClassify());

        Waiter<RemoteResult<BooksItemList>> firstPage = new Waiter<>();
        // Offset 0 with count 2 gives the first two books of category 11 in store order.
        proxy.queryBooks("11", 0, 2, firstPage);
        RemoteResult<BooksItemList> first = firstPage.await();
        assertEquals(List.of("101", "102"), ids(first));
        BookEntity book = first.getResult().getBookItems().get(0);
        assertEquals("云中客", book.getAuthor());
        assertEquals(35, book.getTotalChapters());
        assertEquals("玄幻", book.getTypeName());

        Waiter<RemoteResult<BooksItemList>> nextPage = new Waiter<>();
        // Offset 2 with a count of 32 runs past the end and returns only the one remaining book,
        // so asking for more than is left is not an error.
        proxy.queryBooks("11", 2, 32, nextPage);
        assertEquals(List.of("107"), ids(nextPage.await()));

        Waiter<RemoteResult<BooksItemList>> suggests = new Waiter<>();
        // Null filters with offset 1 and count 3 return only two ids, so an answer may hold fewer
        // books than asked for.
        proxy.querySuggestBooks(null, null, 1, 3, suggests);
        assertEquals(List.of("102", "103"), ids(suggests.await()));
    }

    private List<String> search(String keywords) throws Exception {
        Waiter<RemoteResult<BooksItemList>> found = new Waiter<>();
        proxy.querySearchResults(keywords, found);
        return ids(found.await());
    }

    @Test
    public void searchMatchesNameAuthorAndKeywords() throws Exception {
        // Single words hit a book's name, author or keywords; the last query joins words that
        // match different books and returns nothing, so the words of a query are not matched
        // independently.
        assertEquals(List.of("101"), search("江湖"));
        assertEquals(List.of("104"), search("anna"));
        assertEquals(List.of("104"), search("rain lane"));
        assertEquals(List.of(), search("剑 星际"));
    }

    @Test
    public void bookInfoAndChapterList() throws Exception {
        Waiter<RemoteResult<BookExtraInfoDTO>> info = new Waiter<>();
        // Book 102 has 6 chapters and its newest-chapters list holds three, newest first, so entry
        // 0 is chapter 6.
        proxy.queryBookExtraInfo("102", info);
        BookExtraInfoDTO dto = info.await().getResult();
        assertEquals(6, dto.getTotalChapters());
        assertEquals(3, dto.getLastNewestChapters().size());
        assertEquals(6, dto.getLastNewestChapters().get(0).getChapterIndex());
        assertEquals("第五章 归途, 星光", dto.getLastNewestChapters().get(1).getChapterName());

        Waiter<RemoteResult<BookChapters>> chapters = new Waiter<>();
        // Starting at chapter 30 of book 101's 35 yields the six chapters 30 to 35, and getChapter
        // is looked up by chapter number, not by list position.
        proxy.queryChaptersByBook("101", 30, chapters);
        BookChapters bookChapters = chapters.await().getResult();
        assertEquals(6, bookChapters.getChaptersNum());
        assertEquals("第三十一章 再会", bookChapters.getChapter(31).getChapterName());
        assertEquals("第35章", bookChapters.getChapter(35).getChapterName());
    }

    @Test
    public void packagesOfFreeAndPaidBooksCombineIntoTheShelfFile() throws Exception {
        Waiter<Boolean> meta = new Waiter<>();
        // The meta part alone gives a readable BBK file holding the first ten chapters.
        proxy.downloadBookMetaFilePart("101", Path.getBBKUriPathByBookId("101"), meta);
        assertTrue(meta.await());
        BBKFile bbkFile = new BBKFile(Path.getBBKUriPathByBookId("101"));
        assertEquals(10, bbkFile.getBookMeta().getChapterDict().size());
        assertTrue(bbkFile.loadChapterData(1).getText().startsWith("第一章 出山"));

        Waiter<CombineResult> second = new Waiter<>();
        // Combining from chapter 31 merges the five chapters 31 to 35 into the same file, raising
        // its dictionary from 10 to 15 entries.
        proxy.downloadAndCombine(bbkFile, 31, second, null);
        CombineResult combined = second.await();
        assertTrue(combined.isHasCombined());
        assertEquals(5, combined.getCombinedChpatersNum());
        assertEquals(15, bbkFile.getBookMeta().getChapterDict().size());
        assertTrue(bbkFile.loadChapterData(31).getText().startsWith("第三十一章 再会"));

        Waiter<CombineResult> beyond = new Waiter<>();
        // Chapter 61 lies past the book's 35 chapters, yet the call still reports combined rather
        // than failing.
        proxy.downloadAndCombine(bbkFile, 61, beyond, null);
        assertTrue(beyond.await().isHasCombined());
        // The first file is disposed before the paid book goes through the same meta download into
        // its own path.
        bbkFile.dispose();

        // a paid book's chapters are marked with the account's uid, which the genuine check accepts
        Waiter<Boolean> paid = new Waiter<>();
        proxy.downloadBookMetaFilePart("103", Path.getBBKUriPathByBookId("103"), paid);
        assertTrue(paid.await());
        BBKFile paidFile = new BBKFile(Path.getBBKUriPathByBookId("103"));
        assertTrue(paidFile.loadChapterData(1).getText().startsWith("第一章 初见"));
        paidFile.dispose();
    }

    @Test
    public void anErrorAnswerGivesTheCallAnError() throws Exception {
        // the store holds no book 900
        Waiter<RemoteResult<BookExtraInfoDTO>> info = new Waiter<>();
        proxy.queryBookExtraInfo("900", info);
        RemoteResult<BookExtraInfoDTO> result = info.await();
        // A store answer carrying an error code reaches the callback as a ClientApiAuthError,
        // whose message the test expects to read 0,404.
        assertTrue(result.getError() instanceof ClientApiAuthError);
        assertEquals("0,404", result.getError().getMessage());

        // a failed request (the store can't read this id) reports too
        Waiter<RemoteResult<BookExtraInfoDTO>> failed = new Waiter<>();
        proxy.queryBookExtraInfo("%zz", failed);
        // Only hasError is checked, since this test does not fix which kind of error a failed
        // request produces.
        assertTrue(failed.await().hasError());
    }
}
