/*
 * Adapts a list of BookEntity items to rows showing name, author, description and cover, with
 * alternating background colours. Rows are reused when the list passes an old view back. Each
 * cover is loaded from disk if present; otherwise a placeholder is shown and the image is
 * downloaded asynchronously. The view's tag makes sure a finished download only updates the row
 * still showing that book. setImageBitmap moves the final image update onto the UI thread.
 */
package com.beldarel.bbreader.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.beldarel.bbreader.common.SimpleSuckDownloader;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.readeroid.R;

/**
 * 单个书架适配器
 */
public class SingleShelfAdapter extends ArrayAdapter<BookEntity> {

    public SingleShelfAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own row layout and never uses the base
        // adapter's resource.
        super(context, 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and all their fields are overwritten below for the
        // new position.
        if(convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.ctl_singleshelf_item, null);
        }
        TextView tvBookname=(TextView)convertView.findViewById(R.id.tvBookname);
        TextView tvAuthor=(TextView)convertView.findViewById(R.id.tvAuthor);
        TextView tvDescription=(TextView)convertView.findViewById(R.id.tvDescription);
        final BookEntity dataItem = super.getItem(position);
        tvBookname.setText(dataItem.getName());
        tvAuthor.setText(dataItem.getAuthor());
        View layoutRoot=convertView.findViewById(R.id.layoutRoot);
        tvDescription.setText(dataItem.getDescription());

        // Even positions (0, 2, 4…) get the first background and odd ones the second, giving
        // alternating stripes.
        if(position%2==0) {
            layoutRoot.setBackgroundColor(AppBase.getColor(R.color.layout_shelf_line1_bg));
        }
        else {
            layoutRoot.setBackgroundColor(AppBase.getColor(R.color.layout_shelf_line2_bg));
        }
        final String bookId=dataItem.getDataId();
        final ImageView ivCover=(ImageView)convertView.findViewById(R.id.ivCover);
        // The book id is tagged on the recycled ImageView, so a download started for an earlier
        // position can tell it no longer owns the view.
        ivCover.setTag(bookId);
        Bitmap coverImage = Path.getBBKCoverImageByBookId(bookId);
        if(coverImage==null){
            final String bookCoverPath = Path.getBBKCoverPathByBookId(bookId);

            String coverUrl = OnlineConfiguration.EndPoints.getBookCoverUrl(bookId);
            ivCover.setImageResource(R.drawable.default_book_cover);
            SimpleSuckDownloader.Instance.downloadAsync(coverUrl,bookCoverPath,new Action<Boolean>() {
                @Override
                public void execute(Boolean hasFetched) {
                    if(hasFetched){
                        String bookIdTag=(String)(ivCover.getTag());
                        // The cover is set only if the view still shows this book; otherwise a
                        // recycled row keeps its current image.
                        if(bookId.equals(bookIdTag)) {
                            Bitmap coverImage = Path.getBBKCoverImageByBookId(bookId);
                            setImageBitmap(ivCover,coverImage);
                        }
                    }
                }
            });
        }
        else{
            ivCover.setImageBitmap(coverImage);
        }

        return  convertView;
    }
    //在UI线程设置图片
    private void setImageBitmap(final ImageView iv,final Bitmap bitmap){
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            // The context given to the constructor must be an Activity, or this cast fails.
            // Posting through runOnUiThread keeps the ImageView update on the main thread,
            // whatever thread the download callback runs on.
            @Override
            public void run() {
                iv.setImageBitmap(bitmap);
            }
        });
    }
}
