/*
 * Covers the main shelf: its default tabs and pager, the side menu, the first-run tile chooser,
 * the suggestions page and its paging, added category pages including one whose load fails, the
 * user's own shelf list, the tab bar alone, and the exit dialog. setUp resets the first-run flag
 * and removes shelf books and custom categories, so every test opens the shelf as on a first run
 * with only the default tabs. open builds the activity and idles the main looper so work posted
 * during setup has run. page taps a tab and then finds the matching SingleShelfView among the
 * pager's children by its view id rather than by child index.
 */
package com.beldarel.bbreader.modules.shelf;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.controls.TabItemData;
import com.beldarel.bbreader.controls.TabsBar;
import com.beldarel.bbreader.data.entities.MarketClassifyEntityDao;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.bbreader.schedulejobs.CheckAppUpgradeFetcher;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.tiles.TilesChooseActivity;
import com.beldarel.readeroid.R;
import com.evmerel.wjc.bbreader.activity.read.PageFlipActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainShelfActivityTest {

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // Set true so the first shelf built in each test opens the tile chooser.
        SPHelper.getInstance().setBoolean("first_run_for_tiles", true);
        for (BookEntity book : BookEntityDao.Instance.queryAllBooks()) {
            BookEntityDao.Instance.deleteByDataId(book.getDataId());
        }
        // Only custom categories are removed; any other category rows stay in the table.
        for (MarketClassifyEntity mc : MarketClassifyEntityDao.Instance.queryAllMarketClassifyEntities()) {
            if (mc.isTypeOfCustomClassify()) {
                MarketClassifyEntityDao.Instance.deleteByDataId(mc.getId());
            }
        }
    }


    private static SingleShelfView page(MainShelfActivity act, int tab) {
        ((ViewGroup) act.findViewById(R.id.tabsPanel)).getChildAt(tab).performClick();
        ViewPager pager = (ViewPager) act.findViewById(R.id.vpShelf);
        // The tab click comes first so the pager selects that page before its children are
        // searched for it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof SingleShelfView
                    && ((SingleShelfView) child).getViewId().equals(PAGE_IDS.get(tab))) {
                return (SingleShelfView) child;
            }
        }
        // Reached when no current child of the pager carries the tab's page id.
        throw new AssertionError("no page for tab " + tab);
    }

    private static int countVisibleSlideMenus(MainShelfActivity act) {
        // Counts only direct children of the layout root, which is where the side menu is looked
        // for.
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        int visible = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof SlideMenuView && child.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        return visible;
    }

    /**
     * Page ids by tab index: the first tab has none, the second is the suggestions page, and the
     * last two are categories 11 and 99 added in the category test.
     */
    private static final List<String> PAGE_IDS = Arrays.asList(null, "single_shelf_view_好书推荐",
            "single_shelf_view_11", "single_shelf_view_99");

    private MainShelfActivity open() {
        ActivityController<MainShelfActivity> controller = Robolectric.buildActivity(MainShelfActivity.class).setup();
        // Idles so work posted during setup, such as starting the first-run screen, has already
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void showsDefaultTabsSwitchesPagesByTabAndOpensTilesOnFirstRun() throws Exception {
        MainShelfActivity act = open();
        // The first shelf opens the tile chooser because setUp set the first-run flag.
        assertEquals(TilesChooseActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        ViewGroup tabs = (ViewGroup) act.findViewById(R.id.tabsPanel);
        // With no custom categories only the two default tabs exist.
        assertEquals(2, tabs.getChildCount());
        assertEquals("我的书单", ((TextView) tabs.getChildAt(0).findViewById(R.id.tvTabTitle)).getText().toString());
        assertEquals("好书推荐", ((TextView) tabs.getChildAt(1).findViewById(R.id.tvTabTitle)).getText().toString());

        ViewPager pager = (ViewPager) act.findViewById(R.id.vpShelf);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // A swipe moves the tab cursor along.
        pager.setCurrentItem(1);
        // The cursor shows only under the selected tab.
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.pageCursor).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.pageCursor).getVisibility());

        // The toggle button shows and hides the side menu.
        View toggle = act.findViewById(R.id.btnToggleSlide);
        toggle.performClick();
        // Exactly one visible menu among the root's children means the toggle opened it once.
        assertEquals(1, countVisibleSlideMenus(act));
        // It lies below the top bar, so the toggle that opened it stays uncovered.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        int[] menuAt = new int[2], toggleAt = new int[2];
        // The menu is the root's last child; its top must sit at or below the toggle's bottom
        // edge.
        root.getChildAt(root.getChildCount() - 1).getLocationInWindow(menuAt);
        toggle.getLocationInWindow(toggleAt);
        // The height check keeps the comparison from passing on a toggle that was never measured.
        assertTrue(toggle.getHeight() > 0 && menuAt[1] >= toggleAt[1] + toggle.getHeight());
        toggle.performClick();
        assertEquals(0, countVisibleSlideMenus(act));

        // Only one first run: a second shelf does not open the tile chooser again.
        assertTrue(shadowOf(open()).getNextStartedActivity() == null);
        // The daily upgrade check has asked the store.
        waitUntil(() -> new CheckAppUpgradeFetcher().getLastCheckTime() > 0);
    }

    @Test
    public void suggestionsPageListsTheStoreBooksAndAsksTheNextPageAtTheEnd() throws Exception {
        MainShelfActivity act = open();
        // Tab 1 is the suggestions page.
        SingleShelfView suggests = page(act, 1);
        final ListView list = (ListView) suggests.findViewById(R.id.lvShelf);
        // More than one row means the books arrived after the header.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // One header row, then the store's seven books by weight.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("剑来江湖", ((BookEntity) list.getAdapter().getItem(1)).getName());

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports the last of eight rows as visible, then an idle scroll state, which makes the
        // list ask for the next page.
        scroll.onScroll(list, 0, 8, 8);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The URL of the list's next-page request, offset 7 after its seven books with 37 as the
        // count argument; the wait is on that request's cached answer.
        final String nextPage = OnlineConfiguration.configUrl(
                OnlineConfiguration.EndPoints.querySuggestBooks(null, null, 7, 37));
        final IRemoteSrvProxy proxy = Ioc.resolve(IRemoteSrvProxy.class);
        waitUntil(() -> proxy.getRemoteChannel().tryGetCache(nextPage) != null);
        // The loading footer is removed once that answer is handled; the count stays 8, so the
        // next page added no books.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(8, list.getAdapter().getCount());

        // the header row holds no book
        shadowOf(act).clearNextStartedActivities();
        // Position 0 is the header, so the click starts nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(act).getNextStartedActivity());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(act).getNextStartedActivity();
        // Skips any other started intents until the detail page's one.
        while (detail != null && !detail.getComponent().getClassName().equals(BookDetailActivity.class.getName())) {
            detail = shadowOf(act).getNextStartedActivity();
        }
        assertEquals("剑来江湖", ((BookEntity) detail.getSerializableExtra("book_entity")).getName());
    }

    @Test
    public void addedCategoryListsItsBooksAndAFailedLoadShowsTheErrorState() throws Exception {
        MainShelfActivity act = open();
        // Category 11 is one the store lists; category 99 is the one whose page ends in the error
        // state below.
        for (String[] mcData : new String[][] { { "11", "玄幻" }, { "99", "坏分类" } }) {
            MarketClassifyEntity mc = new MarketClassifyEntity(mcData[0], mcData[1], 3, "", 1);
            mc.setHasAddedOnShelf(true);
            MarketClassifyEntityDao.Instance.insertOrUpdate(mc);
        }
        // The tab bar rebuilds from the table change once the looper idles: two default tabs plus
        // the two categories.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewGroup) act.findViewById(R.id.tabsPanel)).getChildCount());

        final ListView list = (ListView) page(act, 2).findViewById(R.id.lvShelf);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // The header plus category 11's three books.
        assertEquals(4, list.getAdapter().getCount());

        final SingleShelfView broken = page(act, 3);
        waitUntil(() -> broken.findViewById(R.id.areaEmpty).getVisibility() == View.VISIBLE);
        // In the error state the list is hidden and only the empty area shows.
        assertEquals(View.GONE, broken.findViewById(R.id.lvShelf).getVisibility());
    }

    @Test
    public void myShelfListsBooksOnTheShelfAndTapOpensTheReader() {
        MainShelfActivity act = open();
        // The shelf has no books after setUp, so its empty area is showing.
        assertEquals(View.VISIBLE, act.findViewById(R.id.areaEmpty).getVisibility());

        BookEntity book = new BookEntity();
        book.setDataId("3001");
        book.setName("山海");
        book.setAuthor("佚名");
        book.setTotalChapters(10);
        // Read position 3/0 of ten chapters shows on the row as 30.0%.
        book.setLastReadPosition("3/0");
        BookEntityDao.Instance.insertOrUpdate(book);
        // Idles so the shelf reacts to the insert before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) act.findViewById(R.id.lvShelf);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("山海", ((TextView) row.findViewById(R.id.tvBookname)).getText().toString());
        assertEquals("30.0%", ((TextView) row.findViewById(R.id.tvReadPercent)).getText().toString());

        shadowOf(act).clearNextStartedActivities();
        // A tap on the row's main area opens the reader with just the book id.
        row.findViewById(R.id.areaShelfItemMain).performClick();
        Intent reader = shadowOf(act).getNextStartedActivity();
        assertEquals(PageFlipActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3001", reader.getStringExtra("opended_book_id"));
    }

    @Test
    public void tabsBarLaidOutBeforeItsTabsOrGivenFewerTabsRebuilds() {
        // The bar is built on its own with a shelf as its context and laid out before it has any
        // tab data.
        TabsBar bar = new TabsBar(open());
        bar.layout(0, 0, 480, 60);
        // the rebuild posted by the first layout finds no tabs yet
        shadowOf(Looper.getMainLooper()).idle();
        List<TabItemData<?>> tabs = new ArrayList<TabItemData<?>>();
        for (String name : new String[] { "甲", "乙", "丙" }) {
            tabs.add(new TabItemData<String>(name, name));
        }
        bar.setTabItemsData(tabs);
        // After the cursor moves to the third tab, cutting the list to one tab rebuilds the panel,
        // and that remaining tab shows the cursor.
        bar.transitionTabCursor(tabs.get(2));
        bar.setTabItemsData(tabs.subList(0, 1));
        ViewGroup panel = (ViewGroup) bar.findViewById(R.id.tabsPanel);
        assertEquals(1, panel.getChildCount());
        assertEquals(View.VISIBLE, panel.getChildAt(0).findViewById(R.id.pageCursor).getVisibility());
        // An empty list leaves the panel with no tabs.
        bar.setTabItemsData(new ArrayList<TabItemData<?>>());
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void backThenYesFinishesTheActivitiesAndExits() {
        MainShelfActivity act = open();
        // Back asks for confirmation in a dialog instead of finishing at once.
        act.onBackPressed();
        View yes = null;
        // Finds the exit dialog by its text among every dialog shown so far, since other dialogs
        // may be listed too.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) shown.findViewById(R.id.tvContent);
            if (content != null && content.getText().toString().equals(act.getString(R.string.text_confirm_exitapp))) {
                assertTrue(shown.isShowing());
                yes = shown.findViewById(R.id.btnYes);
            }
        }
        // The click on yes runs through BehindCheck.expectExit; afterwards the shelf activity must
        // be finishing.
        BehindCheck.expectExit(yes::performClick);
        assertTrue(act.isFinishing());
    }
}
