/*
 * Walks the category chooser from the shelf: open it, add a category as a shelf tab, remove it
 * again, then preview the category's books. The test sees each screen change through Robolectric's
 * record of started activities, and follow() builds the next activity from that intent. Category
 * rows are stored through MarketClassifyEntityDao, and the shelf's tab count is read after each
 * change to check that the shelf follows the DAO. Async loading is awaited with waitUntil, and
 * posted UI work is flushed by idling the main looper.
 */
package com.beldarel.bbreader.modules.tiles;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.data.entities.MarketClassifyEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TilesChooseActivityTest {

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Deletes every custom category left by earlier runs, so the shelf starts with only its
        // built-in tabs (two, as the later assertions expect) and "11" is not on it yet.
        for (MarketClassifyEntity mc : MarketClassifyEntityDao.Instance.queryAllMarketClassifyEntities()) {
            if (mc.isTypeOfCustomClassify()) {
                MarketClassifyEntityDao.Instance.deleteByDataId(mc.getId());
            }
        }
    }

    @After
    public void tearDown() {
        // The preferences outlive the test in this JVM: leave the shelf's first run to its own test.
        SPHelper.getInstance().setBoolean("first_run_for_tiles", true);
    }


    /**
     * Takes the next intent the from activity started, checks its target class, and starts that
     * activity with the same intent so its extras arrive. It then idles the main looper so work
     * posted during setup has run before the caller reads the views.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Number of tab views on the shelf, used to see whether a category change reached the
     * already-open shelf.
     */
    private static int tabs(Activity shelf) {
        return ((ViewGroup) shelf.findViewById(R.id.tabsPanel)).getChildCount();
    }

    @Test
    public void addsACategoryToTheShelfRemovesItAndPreviewsItsBooks() throws Exception {
        MainShelfActivity shelf = Robolectric.buildActivity(MainShelfActivity.class).setup().get();
        // Drops intents started while the shelf was set up, so follow() sees the chooser and not
        // an earlier activity.
        shadowOf(shelf).clearNextStartedActivities();
        shelf.findViewById(R.id.btnModifyTiles).performClick();
        TilesChooseActivity chooser = follow(shelf, TilesChooseActivity.class);

        final ListView list = (ListView) chooser.findViewById(R.id.lvTiles);
        // The category list fills asynchronously; three entries is the full store list, and the
        // empty-state area must then be hidden.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, chooser.findViewById(R.id.areaEmpty).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("玄幻", ((TextView) row.findViewById(R.id.tvTileName)).getText().toString());

        row.findViewById(R.id.btnAddOrRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the new entry: the two built-in categories come first, matching the shelf's
        // third tab.
        MarketClassifyEntity added = MarketClassifyEntityDao.Instance.queryInShelfMarketClassifyEntities().get(2);
        assertEquals("11", added.getId());
        assertEquals("玄幻", added.getName());
        assertEquals(3, tabs(shelf));

        // Rebinds the same row view to the now-added category, so the same button acts as Remove
        // on the second click.
        row = list.getAdapter().getView(0, row, list);
        row.findViewById(R.id.btnAddOrRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MarketClassifyEntityDao.Instance.hasDataExists("11"));
        assertEquals(2, tabs(shelf));

        // Clicking the row body, not its button, opens the preview for that category.
        row.findViewById(R.id.layoutRoot).performClick();
        TileBooksPreviewActivity preview = follow(chooser, TileBooksPreviewActivity.class);
        assertEquals("玄幻", ((TextView) preview.findViewById(R.id.tvTitle)).getText().toString());
        final ListView books = (ListView) preview.findViewById(R.id.lvShelf);
        // The header row is there before the books load, so more than one row means the store's
        // books have arrived.
        waitUntil(() -> books.getAdapter().getCount() > 1);
        // One header row, then the store's three books of the category.
        assertEquals(4, books.getAdapter().getCount());
        assertEquals("剑来江湖", ((BookEntity) books.getAdapter().getItem(1)).getName());

        // Back must finish each screen, preview first, then the chooser.
        preview.findViewById(R.id.btnBack).performClick();
        assertTrue(preview.isFinishing());
        chooser.findViewById(R.id.btnBack).performClick();
        assertTrue(chooser.isFinishing());
    }
}
