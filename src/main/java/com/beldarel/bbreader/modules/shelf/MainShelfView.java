/*
 * Builds the shelf home screen as a tab bar above a ViewPager, with one tab and one page for each
 * market classify that the DAO reports as added to the shelf. The constructor first writes two
 * default classify entries and then inflates the layout, wires the tab, pager and button
 * listeners, and builds the pages. reloadShelf fills two parallel lists: tab data and page views
 * share the same index, and the tab and pager callbacks translate between them by that index.
 * onViewCreated registers data observers and onViewDisposed removes them. Between those calls, a
 * classify change rebuilds every page, while a book change only refreshes the books page.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dradator.common.Action;
import com.baidu.mobstat.StatService;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.controls.IViewLifecycle;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.controls.TabItemData;
import com.beldarel.bbreader.controls.TabItemView;
import com.beldarel.bbreader.controls.TabsBar;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.IBookEntityChangedHandler;
import com.beldarel.bbreader.data.entities.IMarketClassifyDataChangedHandler;
import com.beldarel.bbreader.data.entities.MarketClassifyEntityDao;
import com.beldarel.bbreader.data.entities.marketclassify.EnumMarketClassifyType;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.search.SearchActivity;
import com.beldarel.bbreader.modules.tiles.TilesChooseActivity;
import com.beldarel.readeroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架主页的控件界面
 */
public class MainShelfView extends RelativeLayoutEx implements IViewLifecycle {

    //分页标题的TabsBar
    private TabsBar tabsTitles;
    //ViewPager容器，放置分页的内容视图
    private ViewPager vpShelf;
    //ViewPager的适配器
    private MainShelfPagesAdapter singleShelfViewsAdapter;
    //各分类对应的分页视图集合
    private ArrayList<IViewLifecycle> singleShelfViews;
    //分页的标题与内容数据源
    private ArrayList<TabItemData<?>> mainTabsItemsData;
    //点击滑动事件
    public Runnable onClickToggle;
    //选择第一个view
    public Action<Boolean> onFirstShelfViewChoosed;
    //书架视图对象
    private BooksShelfView booksShelfView;
    //分类数据变化处理
    private MarketClassifyDataChangedHandler marketClassifyDataChangedHandler;
    //图书db数据处理
    private BookEntityChangedHandler bookEntityChangedHandler;

    /**
     * mockMcData runs before initialize, so the reloadShelf call at the end of initialize already
     * finds both default entries in the in-shelf query.
     */
    public MainShelfView(Context context) {
        super(context);
        mockMcData();
        initialize();
    }

    public void initialize(){
        marketClassifyDataChangedHandler=new MarketClassifyDataChangedHandler();
        bookEntityChangedHandler=new BookEntityChangedHandler();
        LayoutInflater.from(this.getContext()).inflate(R.layout.page_shelfmain, this);
        tabsTitles = (TabsBar) findViewById(R.id.tabsTitles);
        vpShelf = (ViewPager) findViewById(R.id.vpShelf);
        // ViewPager treats an offscreen limit below 1 as its default of 1, so the neighbouring
        // pages are still kept alive.
        vpShelf.setOffscreenPageLimit(0);
        tabsTitles.enableAutoTabItemWidth=true;
        tabsTitles.setOnTabSelectedHandler(new Action<TabItemView>() {
            @Override
            public void execute(TabItemView tabItemView) {
                // A tab is mapped to its page by its position in mainTabsItemsData, which works
                // because reloadShelf adds each tab and its page at the same index.
                vpShelf.setCurrentItem(mainTabsItemsData.indexOf(tabItemView.getItemData()));
            }
        });
        vpShelf.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The same position indexes both parallel lists, so the tab cursor and the
                // activated page always belong to the same classify.
                tabsTitles.transitionTabCursor(mainTabsItemsData.get(position));
                singleShelfViews.get(position).onViewActived();
                //选择第一个view
                onFirstShelfViewChoosed.execute(position == 0);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        findViewById(R.id.btnToggleSlide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickToggle.run();
            }
        });
        //打开分类
        findViewById(R.id.btnModifyTiles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An analytics event is recorded before leaving, and the same happens for search
                // below.
                StatService.onEvent(getContext(), "interactive_opentiles","");
                navigateToActivity(TilesChooseActivity.class, R.anim.transition_left_left2right, R.anim.transition_scale_zoomin);
            }
        });
        //打开搜索
        findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "interactive_opensearch","");
                navigateToActivity(SearchActivity.class, R.anim.transition_right_right2left, R.anim.transition_scale_zoomin);
            }
        });
        // This builds the first set of tabs and pages. The classify data observer calls it again
        // later to rebuild them.
        reloadShelf();
    }
    //跳转到我的书架
    public void navigateToMyShelf(){
        // This relies on the in-shelf query listing the my-shelf classify first; mockMcData gives
        // that entry addedSeq 0.
        vpShelf.setCurrentItem(0);
    }
    //跳转到好书推荐
    public void navigateToSuggestBooks(){
        // Page 1 is expected to be the suggestions classify, which mockMcData gives addedSeq 1.
        vpShelf.setCurrentItem(1);
    }
    //重新加载书架分页
    private void reloadShelf() {
        tabsTitles.reset();
        //已添加到书架的分类列表
        List<MarketClassifyEntity> mcEntities = MarketClassifyEntityDao.Instance.queryInShelfMarketClassifyEntities();
        // Fresh lists are built on every reload, so tabs and pages come only from the current
        // query and are never merged with older ones.
        mainTabsItemsData = new ArrayList<>();
        singleShelfViews = new ArrayList<>();
        // Each classify adds exactly one tab and one page, keeping both lists the same length and
        // in the same order.
        for (MarketClassifyEntity mc : mcEntities) {
            mainTabsItemsData.add(new TabItemData<>(mc, mc.getName()));
            if (mc.isTypeOfMyShelf()) {
                // Any earlier books page is disposed before it is replaced, so only one books view
                // stays bound to this screen.
                if(booksShelfView!=null) {
                    booksShelfView.onViewDisposed();
                }
                booksShelfView=new BooksShelfView(getContext());
                // This lets the books page move the pager to the suggestions tab.
                booksShelfView.navigateToSuggestBooks=new Runnable(){
                    @Override
                    public void run() {
                        navigateToSuggestBooks();
                    }
                };
                booksShelfView.bindData(mc);
                singleShelfViews.add(booksShelfView);
            } else {
                SingleShelfView singleShelfView = new SingleShelfView(getContext(), mc);
                singleShelfViews.add(singleShelfView);
            }
        }
        // A new adapter is built over the new page list, and it is attached before the tab data is
        // set on the bar.
        singleShelfViewsAdapter = new MainShelfPagesAdapter(getContext(), singleShelfViews);
        vpShelf.setAdapter(singleShelfViewsAdapter);

        tabsTitles.setTabItemsData(mainTabsItemsData);

    }
    //写入默认的两个书架分类
    private void mockMcData(){
        // Two entries are written with ids equal to their names. Both are marked as added to the
        // shelf, and addedSeq 0 and 1 fix their order.
        MarketClassifyEntity myShelfEntity=new MarketClassifyEntity();
        myShelfEntity.setId("我的书单");
        myShelfEntity.setTypeId(EnumMarketClassifyType.MyShelf);
        myShelfEntity.setHasAddedOnShelf(true);
        myShelfEntity.setAddedSeq(0);
        myShelfEntity.setName("我的书单");
        MarketClassifyEntityDao.Instance.insertOrUpdate(myShelfEntity);
        MarketClassifyEntity booksSuggestsEntity=new MarketClassifyEntity();
        booksSuggestsEntity.setId("好书推荐");
        booksSuggestsEntity.setTypeId(EnumMarketClassifyType.BooksSuggests);
        booksSuggestsEntity.setHasAddedOnShelf(true);
        booksSuggestsEntity.setAddedSeq(1);
        booksSuggestsEntity.setName("好书推荐");
        MarketClassifyEntityDao.Instance.insertOrUpdate(booksSuggestsEntity);
    }

    //类目序号
    public int getTabIndex() {
        return vpShelf.getCurrentItem();
    }

    //设置类目序号
    public void setTabIndex(int tabIndex) {
        // The pager moves first, and then the tab bar is scrolled by its own method.
        vpShelf.setCurrentItem(tabIndex);
        tabsTitles.moveToFirstPosition();
    }
    //获取当前viewid
    @Override
    public String getViewId() {
        // No id is provided for this view.
        return null;
    }
    //注册数据变化监听
    @Override
    public void onViewCreated() {
        // This must be paired with onViewDisposed, which removes these same handler instances.
        MarketClassifyEntityDao.Instance.addDataChangledObserver(marketClassifyDataChangedHandler);
        BookEntityDao.Instance.addDataChangledObserver(bookEntityChangedHandler);
    }

    @Override
    public void onViewActived() {
    }

    @Override
    public void onViewDeactived(){
    }

    @Override
    public void onViewDisposed(){
        // The books page is released first, and then both observers are unregistered.
        booksShelfView.onViewDisposed();
        MarketClassifyEntityDao.Instance.removeDataChangedObserver(marketClassifyDataChangedHandler);
        BookEntityDao.Instance.removeDataChangedObserver(bookEntityChangedHandler);
    }

    //首次运行时打开分类选择
    public void afterOnCreated() {
        // The flag defaults to true, so a missing key counts as the first run. It is cleared
        // before navigating, so the tiles screen opens automatically only once.
        if(SPHelper.getInstance().getBoolean("first_run_for_tiles",true)) {
            SPHelper.getInstance().setBoolean("first_run_for_tiles",false);
        navigateToActivity(TilesChooseActivity.class, R.anim.transition_left_left2right, R.anim.transition_scale_zoomin);
        }
    }

    //类目列表业务逻辑处理
    class MarketClassifyDataChangedHandler implements IMarketClassifyDataChangedHandler {
        /**
         * Property-level changes are ignored; only the whole-data notification below acts.
         */
        @Override
        public void onDataChanged(String propertyName) {
        }
        @Override
        public void onDataChanged() {
            // Any classify change rebuilds all tabs and pages from the database.
            reloadShelf();
        }
    }

    //书籍数据变化处理
    class BookEntityChangedHandler implements IBookEntityChangedHandler{
        @Override
        public void onDataChanged(String propertyName) {
        }
        @Override
        public void onDataChanged() {
            // Book changes do not rebuild the pager; they only refresh the list inside the current
            // books page.
            booksShelfView.notifyDataSetChanged();
        }
    }

}
