/*
 * Puts one store book on an empty shelf, opens the shelf, and drives the dropdown of its single
 * row: download, share and delete. openedRow leaves the activity and its list in fields, which the
 * later download and delete checks read. After each change a row view is built again from the
 * adapter, so assertions read the adapter's current state rather than an older view.
 */
package com.beldarel.bbreader.modules.shelf;

import static com.beldarel.bbreader.modules.shelf.BookDetailActivityTest.storeBook;
import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKDownloader;
import com.beldarel.bbreader.modules.thirdplatform.ShareModule;
import com.beldarel.readeroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BooksShelfDropdownTest {

    private MainShelfActivity act;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Emptied so the stored book is the shelf's only row, at position 0.
        for (BookEntity book : BookEntityDao.Instance.queryAllBooks()) {
            BookEntityDao.Instance.deleteByDataId(book.getDataId());
        }
    }

    /**
     * The shelf's row of the store book, put on the shelf as the detail page's add button stores
     * it, with its dropdown opened by a tap on the row's right area.
     */
    private View openedRow(String bookId) throws Exception {
        // The entity comes from the store listing, as the detail page's add button stores it.
        BookEntityDao.Instance.insertOrUpdate(storeBook(bookId));
        act = Robolectric.buildActivity(MainShelfActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) act.findViewById(R.id.lvShelf);
        // The tap goes to a freshly built row; the row built next still shows the dropdown open,
        // so that state lives in the adapter, not in the view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.areaShelfRight).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.areaDropdown).getVisibility());
        return row;
    }

    private static String downloadTip(View row) {
        return ((TextView) row.findViewById(R.id.tvDownloadBtnTip)).getText().toString();
    }

    /** Downloads the book from its row's dropdown, which ends showing it downloaded. */
    private void downloadEndsDownloaded(String bookId, final int chapters) throws Exception {
        View row = openedRow(bookId);
        assertEquals(act.getString(R.string.text_shelf_download), downloadTip(row));
        // The download starts from the dropdown and runs in the background.
        row.findViewById(R.id.areaShelfDropdownDownload).performClick();

        // Ends once no download runs for the book and the stored downloaded count equals the
        // book's chapter total.
        waitUntil(() -> !BBKDownloader.Instance.hasBookDownloadingNow(bookId)
                && BookEntityDao.Instance.queryByDataId(bookId).getDownloadedChapters() == chapters);
        // Lets the posted row updates run before the row is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        // Downloaded chapters over total chapters must come to exactly 1.0.
        assertEquals(1.0f, BookEntityDao.Instance.queryByDataId(bookId).getDownloadedChaptersPercent(), 0f);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(act.getString(R.string.text_shelf_hasdownloaded), downloadTip(row));
        // A fully downloaded book's download area no longer takes clicks.
        assertEquals(false, row.findViewById(R.id.areaShelfDropdownDownload).isClickable());
    }

    @Test
    public void downloadFetchesBothBlocksAndTheRowEndsDownloaded() throws Exception {
        // Book 101 has 35 chapters, more than the ten its first package holds, so a second block
        // must be fetched and combined.
        downloadEndsDownloaded("101", 35);
    }

    @Test
    public void aBookThatItsFirstPackageHoldsWholeEndsDownloaded() throws Exception {
        // Book 107 has four chapters, all inside its first package.
        downloadEndsDownloaded("107", 4);
    }

    @Test
    public void shareAnswersWithTheBookAndDeleteRemovesTheRowOnlyOnceConfirmed() throws Exception {
        View row = openedRow("101");
        row.findViewById(R.id.areaShelfDropdownShare).performClick();
        // The share shows a toast built from a title and a sentence that names the book.
        assertEquals("好书分享: 我正在读《剑来江湖》，推荐给你", ShadowToast.getTextOfLatestToast());
        // a link given to the share goes with it
        ShareModule.shareText("好书分享", "剑来江湖", "http://127.0.0.1/101");
        assertEquals("好书分享: 剑来江湖 http://127.0.0.1/101", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.areaShelfDropdownDelete).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Delete only asks first: the book is still stored until yes is tapped.
        assertEquals(act.getString(R.string.text_confirm_deletebook),
                ((TextView) dlg.findViewById(R.id.tvContent)).getText().toString());
        assertNotNull(BookEntityDao.Instance.queryByDataId("101"));
        dlg.findViewById(R.id.btnYes).performClick();
        // Lets the list refresh after the deletion before its count and the empty area are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BookEntityDao.Instance.queryByDataId("101"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.areaEmpty).getVisibility());
    }
}
