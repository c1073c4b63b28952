/*
 * Builds the detail page for one book. initialize inflates the layout and wires the three
 * suggestion slots and the back button. bindData then fills in the text, cover, description toggle
 * and read buttons from a BookEntity, and starts two remote queries whose callbacks hand their
 * view work to runOnDispatcher. One callback fills the list of newest chapters and the other tags
 * the suggested books and loads their covers. Shelf membership in BookEntityDao decides whether
 * reading opens a stored book or a try-read copy, and updateViewState checks it again each time
 * the view becomes active.
 */
package com.beldarel.bbreader.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.dradator.common.cache.BitmapCache;
import com.dradator.common.log.LogRoot;
import com.baidu.mobstat.StatService;
import com.beldarel.bbreader.AppModule;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.common.SimpleSuckDownloader;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.controls.IViewLifecycle;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BookExtraInfoDTO;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.book.Chapter;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.readeroid.R;

import java.util.List;

public class BookDetailView extends RelativeLayoutEx implements IViewLifecycle {
    private BookEntity bookEntity;
    private TextView tvDescription;
    private ImageView ivArrowDescription;
    /**
     * Starts false, so the first tap on the description area expands it, and each later tap flips
     * it.
     */
    protected boolean isAreaDescriptionExpanded;
    private ImageView ivSuggestBook1;
    private ImageView ivSuggestBook2;
    private ImageView ivSuggestBook3;
    private Button btnTryReadeing;

    public BookDetailView(final Context context) {
        super(context);
        initialize();
    }


    /**
     * Must run before the view is activated, because it sets bookEntity and btnTryReadeing, which
     * updateViewState reads. Each call also starts two more remote requests.
     */
    public void bindData(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
        // 绑定界面信息
        setTextViewText(R.id.tvBookName, bookEntity.getName());
        setTextViewText(R.id.tvAuthor, "作者：" + bookEntity.getAuthor());
        setTextViewText(R.id.tvBookType, "分类：" + bookEntity.getTypeName());
        setTextViewText(R.id.tvTextNum, bookEntity.getBookStatusText() + "：" + bookEntity.getTextNumString());
        setTextViewText(R.id.tvDescription, bookEntity.getDescription());
        this.tvDescription = (TextView) findViewById(R.id.tvDescription);
        this.ivArrowDescription = (ImageView) findViewById(R.id.ivArrowDescription);
        findViewById(R.id.areaDescription).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isAreaDescriptionExpanded = !isAreaDescriptionExpanded;
                if (isAreaDescriptionExpanded) {
                    // Expanded allows up to 10 lines and collapsed allows 5. The first tap sets
                    // the flag to true and the limit to 10, and the second tap sets them back to
                    // false and 5.
                    tvDescription.setMaxLines(10);
                    ivArrowDescription.setImageResource(R.drawable.ic_arrow_top);
                } else {
                    tvDescription.setMaxLines(5);
                    ivArrowDescription.setImageResource(R.drawable.ic_arrow_bottom);
                }
            }
        });


        // 绑定试读按钮行为
        btnTryReadeing = (Button) findViewById(R.id.btnTryReadeing);
        btnTryReadeing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shelf membership is checked when the button is tapped, not at bind time, so a
                // book added with the shelf button after binding opens as a stored book.
                String dataId = BookDetailView.this.bookEntity.getDataId();
                if (BookEntityDao.Instance.hasDataExist(dataId)) {
                    //如果在书架中，则作为一本书打开
                    AppModule.openBook(getActivity(), BookDetailView.this.bookEntity);
                    StatService.onEvent(getContext(), "books_open_from_detail", BookDetailView.this.bookEntity.getDataId());
                } else {
                    // A book not on the shelf is opened from the in-memory entity, and a separate
                    // statistics event is recorded for it.
                    AppModule.openBookNotInDb(getActivity(), BookDetailView.this.bookEntity);
                    StatService.onEvent(getContext(), "books_tryreading", BookDetailView.this.bookEntity.getDataId());
                }
            }
        });

        //绑定封面图片
        String bookId = bookEntity.getDataId();
        final ImageView ivCover = (ImageView) findViewById(R.id.ivCover);
        // A null bitmap means no cover is stored for this id yet. The default cover is shown while
        // the download writes to that same path, and the callback rereads the file only when the
        // download reports success, so a failed download leaves the default in place.
        final Bitmap cover = Path.getBBKCoverImageByBookId(bookId);
        if (cover == null) {
            final String path = Path.getBBKCoverPathByBookId(bookId);
            final String url = OnlineConfiguration.EndPoints.getBookCoverUrl(bookId);
            ivCover.setImageResource(R.drawable.default_book_cover);
            SimpleSuckDownloader.Instance.downloadAsync(url, path, new Action<Boolean>() {
                @Override
                public void execute(Boolean hasFetched) {
                    if (hasFetched) {
                        Bitmap cover = Path.getBBKCoverImageByBookId(bookId);
                        setImageBitmap(ivCover, cover);
                    }
                }
            });
        } else {
            ivCover.setImageBitmap(cover);
        }

        //加载更多信息
        updateViewState();
        loadExtraBookInfoAsync();
        // This query runs separately from the related-books query, so the two results can arrive
        // in either order. An error result is dropped with no message to the user.
        Ioc.resolve(IRemoteSrvProxy.class).queryBookExtraInfo(bookEntity.getDataId(), new Action<RemoteResult<BookExtraInfoDTO>>() {
            @Override
            public void execute(RemoteResult<BookExtraInfoDTO> result) {
                if (!result.hasError()) {
                    onBookExtraDataArrive(result.getResult());
                }
            }
        });
    }


    /**
     * Removes any rows from an earlier call and then adds one clickable row per chapter, so a null
     * chapter list leaves the area empty. It also copies the total chapter count onto bookEntity,
     * which later opens pass along.
     */
    protected void onBookExtraDataArrive(final BookExtraInfoDTO result) {
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                bookEntity.setTotalChapters(result.getTotalChapters());
                ViewGroup areaLastChapters = (ViewGroup) findViewById(R.id.areaLastChapters);
                areaLastChapters.removeAllViews();
                List<Chapter> chapters = result.getLastNewestChapters();
                if (chapters != null) {
                    for (final Chapter chapter : chapters) {
                        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_chapter, null);
                        // The chapter is stored as the row's tag and read back when the row is
                        // clicked.
                        itemView.setTag(chapter);
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Chapter targetChapter = (Chapter) itemView.getTag();
                                StatService.onEvent(getContext(), "books_open_from_detailchapters", bookEntity.getDataId());
                                onChapterChoose(targetChapter);
                            }
                        });
                        TextView tvChapterName = (TextView) itemView.findViewById(R.id.tvChapterName);
                        tvChapterName.setText(chapter.getChapterName());
                        areaLastChapters.addView(itemView);
                    }
                }
            }
        });
    }

    /**
     * Saves the chosen chapter as a read position made of the chapter index followed by "/0", so
     * index 12 becomes "12/0". For a book on the shelf, the position is written to the stored
     * record through the DAO before opening. Otherwise it is set only on the in-memory entity that
     * is passed to openBookNotInDb.
     */
    protected void onChapterChoose(Chapter targetChapter) {
        String dataId = bookEntity.getDataId();
        if (BookEntityDao.Instance.hasDataExist(dataId)) {
            //如果在书架中，则作为一本书打开
            BookEntity bookEntityInDb = BookEntityDao.Instance.queryByDataId(dataId);
            bookEntityInDb.setLastReadPosition(targetChapter.getChapterIndex() + "/0");
            BookEntityDao.Instance.insertOrUpdate(bookEntityInDb);
            AppModule.openBook(getActivity(), bookEntity);
        } else {
            bookEntity.setLastReadPosition(targetChapter.getChapterIndex() + "/0");
            AppModule.openBookNotInDb(getActivity(), bookEntity);
        }
    }


    /**
     * Sets both buttons from shelf membership. The add handler saves bookEntity, shows a toast and
     * calls this method again, so the buttons switch to their in-shelf text and the add button
     * stops being clickable. The method also runs on each activation, so a book added elsewhere
     * shows up here.
     */
    private void updateViewState() {
        Button btnAdd2Shelf = (Button) findViewById(R.id.btnAdd2Shelf);
        if (BookEntityDao.Instance.hasDataExist(bookEntity.getDataId())) {
            btnAdd2Shelf.setClickable(false);
            btnAdd2Shelf.setText(R.string.text_online_hasaddtoshelf);
            btnTryReadeing.setText(R.string.text_online_reading);
        } else {
            btnAdd2Shelf.setClickable(true);
            btnAdd2Shelf.setText(R.string.text_online_addtoshelf);
            btnTryReadeing.setText(R.string.text_online_tryreading);
            btnAdd2Shelf.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookEntityDao.Instance.insertOrUpdate(bookEntity);
                    MessageNotifyToolkit.showToast(R.string.tip_addshelf_success);
                    updateViewState();
                }
            });
        }
    }


    /**
     * 异步加载额外的书籍展示信息
     */
    private void loadExtraBookInfoAsync() {
        // Asks the remote proxy for books related to this one, and only a result without an error
        // reaches onRelativeBooksArrive.
        IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);
        String bookId = bookEntity.getDataId();
        remoteSrvProxy.queryRelativeBooks(bookId, new Action<RemoteResult<BooksItemList>>() {
            @Override
            public void execute(RemoteResult<BooksItemList> result) {
                if (!result.hasError()) {
                    onRelativeBooksArrive(result);
                }
            }
        });
    }

    /**
     * The slots take the first three books in list order. Each slot's tag is the book that opens
     * when it is tapped. Fewer than three books leave the slots hidden.
     */
    protected void onRelativeBooksArrive(final RemoteResult<BooksItemList> result) {
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                // The list from a successful result is used without a null check, so it is
                // expected to be present.
                List<BookEntity> books = result.getResult().getBookItems();
                if (books.size() < 3) {
                    return;
                }
                ivSuggestBook1.setTag(books.get(0));
                ivSuggestBook1.setVisibility(VISIBLE);
                ivSuggestBook2.setTag(books.get(1));
                ivSuggestBook2.setVisibility(VISIBLE);
                ivSuggestBook3.setTag(books.get(2));
                ivSuggestBook3.setVisibility(VISIBLE);
                // Each cover is requested from a URL built from that book's id, and a null bitmap
                // keeps the slot's current image. An exception while starting any request is
                // logged and skips the requests after it, but the tags and visibility already set
                // above remain.
                try {
                    BitmapCache.Instance.getRemoteImageOrCache(OnlineConfiguration.EndPoints.getBookCoverUrl(books.get(0).getDataId()), new Action<Bitmap>() {
                        @Override
                        public void execute(Bitmap bitmap) {
                            if (bitmap != null) {
                                setImageBitmap(ivSuggestBook1, bitmap);
                            }
                        }
                    });
                    BitmapCache.Instance.getRemoteImageOrCache(OnlineConfiguration.EndPoints.getBookCoverUrl(books.get(1).getDataId()), new Action<Bitmap>() {
                        @Override
                        public void execute(Bitmap bitmap) {
                            if (bitmap != null) {
                                setImageBitmap(ivSuggestBook2, bitmap);
                            }
                        }
                    });
                    BitmapCache.Instance.getRemoteImageOrCache(OnlineConfiguration.EndPoints.getBookCoverUrl(books.get(2).getDataId()), new Action<Bitmap>() {
                        @Override
                        public void execute(Bitmap bitmap) {
                            if (bitmap != null) {
                                setImageBitmap(ivSuggestBook3, bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
        });
    }


    /**
     * Clicks do nothing until a tag is set. Only onRelativeBooksArrive sets these tags, so the
     * slots do nothing before suggestions arrive.
     */
    private void registerBookItemView(final View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getTag() != null) {
                    openBookDetail((BookEntity) view.getTag());
                }

            }
        });
    }


    /**
     * Starts a new detail activity with the tapped entity under the "book_entity" extra.
     * getActivity must return an activity at this point.
     */
    protected void openBookDetail(BookEntity bookItem) {
        Activity act = getActivity();
        Intent intent = new Intent(act, BookDetailActivity.class);
        intent.putExtra("book_entity", bookItem);
        act.startActivity(intent);
    }


    private void initialize() {
        // Attaches the layout to this view. This must happen before any findViewById call in this
        // class.
        LayoutInflater.from(getContext()).inflate(R.layout.page_bookdetail, this, true);

        ivSuggestBook1 = (ImageView) findViewById(R.id.ivSuggestBook1);
        ivSuggestBook2 = (ImageView) findViewById(R.id.ivSuggestBook2);
        ivSuggestBook3 = (ImageView) findViewById(R.id.ivSuggestBook3);
        registerBookItemView(ivSuggestBook1);
        registerBookItemView(ivSuggestBook2);
        registerBookItemView(ivSuggestBook3);


        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }


    @Override
    public String getViewId() {
        // The lifecycle gets no view id from this view.
        return null;
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onViewActived() {
        // Rechecks the shelf, so returning to this page shows the current button state.
        updateViewState();
    }

    @Override
    public void onViewDeactived() {

    }

    @Override
    public void onViewDisposed() {

    }
}
