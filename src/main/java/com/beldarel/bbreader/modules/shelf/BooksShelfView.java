package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dradator.common.Action;
import com.beldarel.bbreader.controls.IViewLifecycle;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKDownloader;
import com.beldarel.readeroid.R;

/**
 * 我的书架: the books on the shelf, or the empty state when there are none.
 */
public class BooksShelfView extends RelativeLayoutEx implements IViewLifecycle {

    //空书架时去挑书
    public Runnable navigateToSuggestBooks;

    private MarketClassifyEntity marketClassifyEntity;
    private ListView lvShelf;
    private View areaEmpty;
    private BooksShelfAdapter dataAdapter;

    public BooksShelfView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_booksshelf, this);
        lvShelf = (ListView) findViewById(R.id.lvShelf);
        areaEmpty = findViewById(R.id.areaEmpty);
        findViewById(R.id.btnChooseBooks).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToSuggestBooks.run();
            }
        });
    }

    public void bindData(MarketClassifyEntity mc) {
        marketClassifyEntity = mc;
        dataAdapter = new BooksShelfAdapter(getContext(), BookEntityDao.Instance.queryBookEntitiesCursor(),
                new Runnable() {
                    @Override
                    public void run() {
                        dataAdapter.notifyDataSetChanged();
                    }
                });
        dataAdapter.setOnShelfDownloadAction(new Action<BookEntity>() {
            @Override
            public void execute(BookEntity book) {
                BBKDownloader.Instance.downloadEntireBBKAsync(book.getDataId(), book.getTotalChapters());
            }
        });
        dataAdapter.setOnShelfShareAction(new Action<BookEntity>() {
            @Override
            public void execute(BookEntity book) {
            }
        });
        dataAdapter.setOnShelfDeleteAction(new Action<BookEntity>() {
            @Override
            public void execute(BookEntity book) {
                BookEntityDao.Instance.deleteByDataId(book.getDataId());
            }
        });
        lvShelf.setAdapter(dataAdapter);
        updateViewState();
    }

    //书籍数据变化后重新查询
    public void notifyDataSetChanged() {
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                dataAdapter.changeCursor(BookEntityDao.Instance.queryBookEntitiesCursor());
                updateViewState();
            }
        });
    }

    private void updateViewState() {
        boolean isEmpty = dataAdapter.getCount() == 0;
        areaEmpty.setVisibility(isEmpty ? VISIBLE : GONE);
        lvShelf.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    @Override
    public String getViewId() {
        return "books_shelf_view_" + marketClassifyEntity.getId();
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onViewActived() {
        notifyDataSetChanged();
    }

    @Override
    public void onViewDeactived() {
    }

    @Override
    public void onViewDisposed() {
        dataAdapter.changeCursor(null);
    }
}
