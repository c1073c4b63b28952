/*
 * Binds shelf rows from a book cursor. newView creates a ShelfItemView, and bindView parses the
 * row into a BookEntity, sets its dropdown and download state, and wires its handlers. Download,
 * share and delete go to callbacks given through the setters, and these must be set before a row's
 * handler fires. dropdownOpenedBookId is shared by all rows, so at most one dropdown is open, and
 * each change calls the supplied notifyAdapterChanged runnable so the owner can refresh.
 */
package com.beldarel.bbreader.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dradator.common.Action;
import com.beldarel.bbreader.AppModule;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.BBKDownloader;

public class BooksShelfAdapter extends CursorAdapter {

    private Runnable notifyAdapterChanged;


    private Action<BookEntity> onShelfDownloadAction;
    private Action<BookEntity> onShelfShareAction;
    private Action<BookEntity> onShelfDeleteAction;
    /**
     * Id of the one row whose dropdown is open, or null when none is. A null value matches no row
     * in the equals check.
     */
    private String dropdownOpenedBookId;

    public BooksShelfAdapter(Context context, Cursor c,Runnable notifyAdapterChanged) {
        super(context, c);
        this.notifyAdapterChanged=notifyAdapterChanged;
    }

    @Override
    public View newView (final Context context, Cursor cursor, ViewGroup parent) {
        return new ShelfItemView(context);
    }

    @Override
    public void bindView (View view, final Context context, Cursor cursor) {
        final ShelfItemView shelfItemView = (ShelfItemView) view;
        final BookEntity itemData = BookEntityDao.Instance.parseFromCursor(cursor);
        shelfItemView.bindData(itemData);
        if(itemData.getDataId().equals(dropdownOpenedBookId)){
            shelfItemView.setDropdownOpened(true);
        }else{
            shelfItemView.setDropdownOpened(false);
        }
        // A book that is downloading shows its chapter percent. Otherwise the row only shows
        // whether any chapters are still not downloaded.
        if (BBKDownloader.Instance.hasBookDownloadingNow(itemData.getDataId())) {
            shelfItemView.setDownloadingState(itemData.getDownloadedChaptersPercent());
        } else {
            shelfItemView.setAlreadyDownloaded(!itemData.hasUndownloadedChapters());
        }

        shelfItemView.setOnMainAreaClickHandler(new Action<ShelfItemView>() {
            @Override
            public void execute (ShelfItemView sender) {
                BookEntity bookEntity = sender.getBindedData();
                // Casts the adapter's context, so the adapter must be built with an Activity.
                AppModule.openBook((Activity) context, bookEntity);
            }
        });

        shelfItemView.setOnDownloadHandler(new Action<ShelfItemView>() {
            @Override
            public void execute (ShelfItemView sender) {
                onShelfDownloadAction.execute(sender.getBindedData());
            }
        });


        shelfItemView.setOnShareHandler(new Action<ShelfItemView>() {
            @Override
            public void execute (ShelfItemView sender) {
                onShelfShareAction.execute(sender.getBindedData());
            }
        });


        shelfItemView.setOnDeleteHandler(new Action<ShelfItemView>() {
            @Override
            public void execute (ShelfItemView sender) {
                onShelfDeleteAction.execute(sender.getBindedData());
            }
        });

        shelfItemView.setOnShelfRightAreaClickHandler(new Action<ShelfItemView>() {
            @Override
            public void execute (ShelfItemView sender) {
                BookEntity bookEntity=sender.getBindedData();
                // Tapping the open row closes it. Tapping another row opens that one and closes
                // the one that was open before.
                if(bookEntity.getDataId().equals(dropdownOpenedBookId)){
                    dropdownOpenedBookId=null;
                }else{
                    dropdownOpenedBookId=bookEntity.getDataId();
                }
                notifyAdapterChanged.run();
            }
        });
    }


    public void setOnShelfDownloadAction (Action<BookEntity> action) {
        this.onShelfDownloadAction = action;
    }

    public void setOnShelfShareAction (Action<BookEntity> action) {
        this.onShelfShareAction = action;
    }

    public void setOnShelfDeleteAction (Action<BookEntity> action) {
        this.onShelfDeleteAction = action;
    }
}
