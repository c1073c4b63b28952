/*
 * Shows one market category's books as a paged list that loads more when scrolled to the end, and
 * opens a book's detail screen on tap. Pages come from the IRemoteSrvProxy resolved through Ioc,
 * either as suggested books for the current account or as the category's books, and each page
 * starts at the adapter's current count. DataCacheStragegy holds the loading, error and expiry
 * flags that gate requests. Once a later page comes back empty, hasDataFetchedToEnd stops further
 * loads. Every view change made from the fetch callback is posted through runOnDispatcher.
 */
package com.beldarel.bbreader.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.RemoteResult;
import com.dradator.common.log.LogRoot;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.account.AccountData;
import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.common.DataCacheStragegy;
import com.beldarel.bbreader.controls.IViewLifecycle;
import com.beldarel.bbreader.controls.Indicator;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.readeroid.R;

import java.util.List;

public class SingleShelfView extends RelativeLayoutEx implements IViewLifecycle {

    /**
     * The category whose id keys both the book requests and getViewId, and whose type selects
     * suggested-books mode.
     */
    private MarketClassifyEntity marketClassifyEntity;
    private View areaEmpty;
    private ImageView ivHolder;
    private ListView lvShelf;
    private Indicator indicator;
    private TextView footerView;
    private SingleShelfAdapter dataAdapter;
    /**
     * Per-view load state: needLoadNow and hasLoading are read before fetching, and the other
     * flags are set after each fetch.
     */
    private DataCacheStragegy dataCacheStragegy = new DataCacheStragegy();

    /**
     * Index of the last visible row as the ListView counts rows, so the header is included;
     * onScroll writes it and onScrollStateChanged reads it.
     */
    protected int lastItem;
    /**
     * Set when a non-first page returns no books; after that loadDataAsync does nothing, and no
     * code here clears it.
     */
    protected boolean hasDataFetchedToEnd;


    public SingleShelfView(Context context,
                           MarketClassifyEntity mc) {
        super(context);
        marketClassifyEntity = mc;
        initialize();
    }

    private void initialize() {

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.page_singleshelf,this);

        // The adapter's count leaves out the header and footer, so it is both the number of loaded
        // books and the start index of the next fetch.
        dataAdapter = new SingleShelfAdapter(getContext());

        areaEmpty = findViewById(R.id.areaEmpty);
        ivHolder = (ImageView) findViewById(R.id.ivHolder);

        indicator = (Indicator) findViewById(R.id.ctlIndicator);


        lvShelf =   (ListView) findViewById(R.id.lvShelf);
        footerView = createLoadingFooterView();
        // The footer is added before setAdapter so the list wraps the adapter in a
        // header/footer-aware adapter, which lets the same footer be added again later while
        // paging.
        lvShelf.addFooterView(footerView);
        lvShelf.addHeaderView(
                LayoutInflater.
                        from(getContext()).
                        inflate(
                                R.layout.item_layout_simpleheader,
                                null));
        lvShelf.setAdapter(dataAdapter);
        // It is taken off at once, so it shows only during a background page load.
        lvShelf.removeFooterView(footerView);

        lvShelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // the list has one header view, so shift the position by one; the header and the
                // loading footer hold no book
                if (position < 1 || position > dataAdapter.getCount()) {
                    return;
                }
                // For example, tapping position 1 opens adapter item 0, the first book.
                onBookChoose(dataAdapter.getItem(position - 1));

            }
        });

        findViewById(R.id.btnRefresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a foreground load with the full-screen indicator; it is skipped while a
                // load runs or after the end was reached.
                loadDataAsync();
            }
        });

        lvShelf.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible 10 with 8 rows visible gives lastItem 17.
                lastItem = firstVisibleItem + visibleItemCount - 1;

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // With a header and 30 books, lastItem 29 gives 30 >= 30, so when scrolling
                // settles at idle the next page loads with the footer shown. An empty list never
                // pages from here.
                if (dataAdapter.getCount() != 0
                        && lastItem +1 >= dataAdapter.getCount()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //获取下一页数据
                    loadDataAsync(false);

                }

            }
        });

    }

    private TextView createLoadingFooterView() {

        // Also stores the new view in the footerView field, the same object initialize then
        // assigns again.
        footerView = new TextView(getContext());
        footerView.setText(R.string.text_tip_loading);
        footerView.setTextColor(
                AppBase.
                        getColor(
                                R.color.layout_shelf_author
                        ));
        footerView.setTextSize(16);
        // setTextSize takes scaled pixels here, while setHeight takes raw pixels.
        footerView.setHeight(65);
        footerView.setGravity(Gravity.CENTER);
        return footerView;

    }

    protected void onBookChoose(BookEntity bookItem) {

        Activity act = getActivity();
        Intent intent =
                new Intent(act,BookDetailActivity.class);
        // putExtra needs the BookEntity to be Serializable or Parcelable so the detail screen can
        // read it back under "book_entity".
        intent.putExtra(
                "book_entity",bookItem);
        act.startActivity(intent);

    }


    @Override
    public String getViewId() {
        // For example, category id 7 gives "single_shelf_view_7", so each category view has its
        // own id.
        return "single_shelf_view_" + marketClassifyEntity.getId();
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onViewActived() {

        LogRoot.getDebugLogger().info("SingleShelfView.onViewActived");
        // Loads only when the cache strategy asks for it, so re-activating the view does not
        // always refetch.
        if(dataCacheStragegy.needLoadNow()) {
            loadDataAsync();
        }

    }

    @Override
    public void onViewDeactived() {

    }

    @Override
    public void onViewDisposed() {

    }

    private void loadDataAsync() {
        loadDataAsync(true);
    }

    /**
     * true shows the full-screen indicator (activation, refresh); false shows the list footer
     * (scroll paging).
     */
    private void loadDataAsync(boolean showForgroundIndicator) {
        if(!hasDataFetchedToEnd) {

            IRemoteSrvProxy remoteProxy
                    = Ioc.resolve(IRemoteSrvProxy.class);
            // Only one request runs at a time: the flag is set before the call and cleared in the
            // callback on success or error.
            if (dataCacheStragegy.hasLoading()) {
                return;
            }

            dataCacheStragegy.setHasLoading(true);

            if (showForgroundIndicator) {
                showIndicator();
            } else {
                lvShelf.addFooterView(footerView);
            }

            Action<RemoteResult<BooksItemList>> onFetchBooks =
                    new Action<RemoteResult<BooksItemList>>() {
                public void execute(RemoteResult<BooksItemList> result) {

                    // Both indicators are cleared whichever one was shown, then the loading flag
                    // is cleared so the next scroll or refresh can start.
                    removeListFooterView();
                    hideIndicator();
                    dataCacheStragegy.setHasLoading(false);

                    // On error, books already loaded are kept; updateViewState shows the error
                    // area only if the list is empty.
                    if (result.hasError()) {
                        dataCacheStragegy.setHasLoadError(true);
                        updateViewState();
                    } else {

                        dataCacheStragegy.setHasLoadError(false);
                        dataCacheStragegy.setHasDataExpired(false);
                        dataCacheStragegy.setHasLastLoadCompleted(true);

                        BooksItemList responseResult =
                                result.getResult();
                        // An empty page with begin > 0 marks the end. An empty first page (begin
                        // 0) instead goes through onListDataIncreased, adds nothing, and shows the
                        // empty area.
                        if (responseResult.getBookItemsNum() == 0
                                && getBeginFetchIndex() > 0) {
                            hasDataFetchedToEnd = true;
                        } else {
                            onListDataIncreased(responseResult);
                        }
                    }

                }
            };

            // Suggested-books mode sends the account's platform and name instead of the category
            // id; both modes send the same index window.
            if (marketClassifyEntity.isTypeOfBooksSuggests()) {
                AccountData acct = BlendAccount.Instance.getAccount();
                remoteProxy.
                        querySuggestBooks(
                                acct.getThirdPlatform(),
                                acct.getAccountName(),
                                getBeginFetchIndex(),
                                getEndFetchIndex(),
                                onFetchBooks);
            } else {
                remoteProxy.
                        queryBooks(
                                marketClassifyEntity.getId(),
                                getBeginFetchIndex(),
                                getEndFetchIndex(),
                                onFetchBooks);
            }
        }

    }

    protected void removeListFooterView() {
        runOnDispatcher(new Runnable() {
            public void run() {
                lvShelf.removeFooterView(footerView);
            }
        });
    }

    protected void hideIndicator() {

        runOnDispatcher(new Runnable() {
            public void run() {
                indicator.setVisibility(View.GONE);
                indicator.stopIndicator();
            }
        });

    }
    private void showIndicator() {
        runOnDispatcher(new Runnable() {
            public void run() {
                indicator.setVisibility(View.VISIBLE);
                indicator.beginIndicator();
            }
        });
    }

    protected void updateViewState() {

        runOnDispatcher(new Runnable() {
            public void run() {
                // With nothing loaded, the empty area shows the network-error image and the list
                // is hidden; otherwise the list shows and the image is cleared.
                if (dataAdapter.getCount() == 0) {
                    areaEmpty.setVisibility(View.VISIBLE);
                    ivHolder.setImageResource(R.drawable.img_network_err);
                    lvShelf.setVisibility(View.GONE);
                } else {
                    areaEmpty.setVisibility(View.GONE);
                    ivHolder.setImageBitmap(null);
                    lvShelf.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    protected void onListDataIncreased(final BooksItemList responseResult) {
        runOnDispatcher(new Runnable() {
            public void run() {
                // Books are appended in response order, and the view state is refreshed after the
                // loop so the list replaces the empty area.
                List<BookEntity> books = responseResult.getBookItems();
                for (BookEntity book : books) {
                    dataAdapter.add(book);
                }
                updateViewState();
            }
        });
    }


    private int getBeginFetchIndex() {
        return dataAdapter.getCount();
    }

    private int getEndFetchIndex() {
        // With 60 books loaded, a fetch asks for begin 60 and end 90.
        return (dataAdapter.getCount() + 30);
    }

}
