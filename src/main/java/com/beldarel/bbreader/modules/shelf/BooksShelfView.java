/*
 * Shows the books on the shelf in a list backed by a BookEntityDao cursor, or an empty area whose
 * button runs navigateToSuggestBooks. bindData must run first: it builds the adapter, wires the
 * download, share and delete actions, and registers downloadObserver with BBKDownloader.
 * Afterwards, activation and finished or interrupted downloads all lead to notifyDataSetChanged,
 * which requeries the cursor and toggles the two areas. onViewDisposed removes the observer and
 * clears the cursor.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.remote.ChannelObjects;
import com.beldarel.bbreader.controls.IViewLifecycle;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKDownloader;
import com.beldarel.bbreader.modules.reader.bbkextension.IBBKDownloadEventsHandler;
import com.beldarel.bbreader.modules.thirdplatform.ShareModule;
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
    /**
     * Created in bindData. notifyDataSetChanged, updateViewState, onViewDisposed and the adapter
     * callback all dereference it, so none of them may run before bindData.
     */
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
                // Starts an asynchronous download of the whole book. Its progress comes back
                // through downloadObserver, which writes the count into the book row.
                BBKDownloader.Instance.downloadEntireBBKAsync(book.getDataId(), book.getTotalChapters());
            }
        });
        dataAdapter.setOnShelfShareAction(new Action<BookEntity>() {
            @Override
            public void execute(BookEntity book) {
                // The share text is the resource template with every "{holder}" replaced by the
                // book name. For example, "Reading {holder}" with a book named X gives "Reading
                // X".
                ShareModule.shareText(AppBase.getString(R.string.text_share_title),
                        AppBase.getString(R.string.text_share_content).replace("{holder}", book.getName()), null);
            }
        });
        dataAdapter.setOnShelfDeleteAction(new Action<BookEntity>() {
            @Override
            public void execute(final BookEntity book) {
                // The row is deleted only from the confirm action. The list is not requeried here.
                MessageNotifyToolkit.showConfirmDialog(R.string.text_confirm_title, R.string.text_confirm_deletebook,
                        new Runnable() {
                            @Override
                            public void run() {
                                BookEntityDao.Instance.deleteByDataId(book.getDataId());
                            }
                        }, null);
            }
        });
        BBKDownloader.Instance.addDownloadObserver(downloadObserver);
        lvShelf.setAdapter(dataAdapter);
        updateViewState();
    }

    //书籍数据变化后重新查询
    public void notifyDataSetChanged() {
        // Download callbacks call this method too, so the requery and the visibility change are
        // routed through runOnDispatcher.
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                dataAdapter.changeCursor(BookEntityDao.Instance.queryBookEntitiesCursor());
                updateViewState();
            }
        });
    }

    private void updateViewState() {
        // Exactly one of the two areas is visible: zero rows shows the empty area, and one or more
        // rows shows the list.
        boolean isEmpty = dataAdapter.getCount() == 0;
        areaEmpty.setVisibility(isEmpty ? VISIBLE : GONE);
        lvShelf.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    @Override
    public String getViewId() {
        // For example, a classify entity with id 3 gives "books_shelf_view_3". Calling this before
        // bindData throws NullPointerException.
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
        BBKDownloader.Instance.removeDownloadObserver(downloadObserver);
        // This runs after the observer is removed, so no later completion or interruption event
        // can put a new cursor back.
        dataAdapter.changeCursor(null);
    }

    //整本下载的进度写入书籍的已下载章节数, 书籍数据变化后行重新绑定
    private final IBBKDownloadEventsHandler downloadObserver = new IBBKDownloadEventsHandler() {
        @Override
        public void onPreparing(String bookId) {
        }

        @Override
        public void onStart(String bookId) {
        }

        @Override
        public void onDownloadProgressChanged(String bookId, long downloadedChapters, long totalChapters) {
            // The book is looked up again on every progress event, so the update applies to the
            // current row. A book deleted from the shelf in the meantime is skipped.
            BookEntity book = BookEntityDao.Instance.queryByDataId(bookId);
            if (book != null) {
                // The long count is narrowed to int; for example, 120 of 300 chapters stores 120.
                // Progress writes do not requery the list, only completion and interruption do.
                book.setDownloadedChapters((int) downloadedChapters);
                BookEntityDao.Instance.insertOrUpdate(book);
            }
        }

        // a completed download holds all of the book's chapters, also when its first package did
        @Override
        public void onCompleted(String bookId) {
            BookEntity book = BookEntityDao.Instance.queryByDataId(bookId);
            // For example, 250 of 300 chapters at completion is raised to 300. A row already at or
            // above its total is not rewritten.
            if (book != null && book.getDownloadedChapters() < book.getTotalChapters()) {
                book.setDownloadedChapters(book.getTotalChapters());
                BookEntityDao.Instance.insertOrUpdate(book);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onInterrupted(String bookId, Exception exception) {
            notifyDataSetChanged();
        }

        @Override
        public boolean allowDownload(String bookId) {
            return true;
        }

        @Override
        public ChannelObjects getChannelObjects(String bookId) {
            return null;
        }

        @Override
        public void setChannelObjects(String bookId, ChannelObjects channelObjects) {
        }
    };
}
