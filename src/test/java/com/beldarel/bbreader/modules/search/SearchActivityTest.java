/*
 * Walks the search screen as the shelf opens it: a tag tap, a tap on a result, an empty query, a
 * trimmed query with no match, and the back button. The activity is built from the exact intent
 * the shelf started, so it gets whatever extras the shelf passes. Answers arrive off the main
 * thread, so each wait polls a view or cache condition with waitUntil, and the main looper is
 * idled wherever a toast or other posted work must run before it is read.
 */
package com.beldarel.bbreader.modules.search;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.bbreader.modules.shelf.BookDetailActivity;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() {
        // The preferences outlive the test in this JVM: leave the shelf's first run to its own test.
        SPHelper.getInstance().setBoolean("first_run_for_tiles", true);
    }


    @Test
    public void tagKeywordAndEmptySearchesThenAResultOpensTheDetail() throws Exception {
        BehindCheck.start();
        MainShelfActivity shelf = Robolectric.buildActivity(MainShelfActivity.class).setup().get();
        // Clears intents queued while the shelf was set up, such as the first-run tile chooser, so
        // the next started activity is the one the search button opened.
        shadowOf(shelf).clearNextStartedActivities();
        shelf.findViewById(R.id.btnSearch).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        final SearchActivity act = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        // Runs the work posted during setup so the tag area is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The store's tags are shown on buttons; a tap searches the tag's keyword.
        ViewGroup tags = (ViewGroup) act.findViewById(R.id.areaTags);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // Tags sit in row groups inside areaTags, so the first button is the first child of the
        // first row.
        Button firstTag = (Button) ((ViewGroup) tags.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, firstTag.getVisibility());
        assertEquals("武侠江湖", firstTag.getText().toString());
        firstTag.performClick();
        final EditText box = (EditText) act.findViewById(R.id.etSearchBox);
        // The button shows the tag's title while the box receives the tag's keyword, which differs
        // from the title.
        assertEquals("江湖", box.getText().toString());
        assertEquals(View.GONE, tags.getVisibility());
        final ListView list = (ListView) act.findViewById(R.id.lvSearchResult);
        // The adapter exists before results arrive, so the wait is for more than the header row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(View.GONE, act.findViewById(R.id.areaEmpty).getVisibility());
        // One header row, then the one store book with that keyword.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 skips the header; the detail intent carries the whole BookEntity under
        // book_entity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookEntity book = (BookEntity) detail.getSerializableExtra("book_entity");
        assertNotNull(book);
        assertEquals("101", book.getDataId());
        assertEquals("剑来江湖", book.getName());

        box.setText("");
        act.findViewById(R.id.btnGoSearch).performClick();
        // The toast is posted, so the looper must idle before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.tip_search_wrongkeyword), ShadowToast.getTextOfLatestToast());

        // The keyword is trimmed; no store book matches this one.
        box.setText("  古堡 ");
        act.findViewById(R.id.btnGoSearch).performClick();
        // The click itself writes the trimmed keyword back into the box.
        assertEquals("古堡", box.getText().toString());
        final IRemoteSrvProxy proxy = Ioc.resolve(IRemoteSrvProxy.class);
        // Built the same way the search builds its request URL, so the cache lookup below finds
        // that request's answer.
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.searchByKeywords("古堡"));
        // The cached answer shows the request has finished; the empty area is awaited separately
        // after it, since it may be shown only once that answer is handled.
        waitUntil(() -> proxy.getRemoteChannel().tryGetCache(url) != null);
        waitUntil(() -> act.findViewById(R.id.areaEmpty).getVisibility() == View.VISIBLE);

        act.findViewById(R.id.btnBack).performClick();
        // Back finishes the search activity rather than starting another one.
        assertTrue(act.isFinishing());
    }
}
