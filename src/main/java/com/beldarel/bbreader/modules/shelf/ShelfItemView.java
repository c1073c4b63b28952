/*
 * Shows one book row on the user's own shelf: cover, name, author, read percentage and a progress
 * bar. Below the row is a dropdown menu with download, share and delete actions. bindData fills
 * the row from a BookEntity and loads the cover from disk, or downloads it asynchronously and
 * shows a placeholder until it arrives. Each click area forwards this view to a handler set from
 * outside, so the owner decides what opening, toggling or a menu action does. The owner also
 * drives the dropdown and download-button state through the setters.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.beldarel.bbreader.common.SimpleSuckDownloader;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.controls.ILineCount;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.readeroid.R;

import java.text.DecimalFormat;

/**
 * 我的书架-书籍-item对象
 */
public class ShelfItemView extends RelativeLayoutEx implements ILineCount {

    //封面图片
    private ImageView ivCover;
    //文件下载状态
    private TextView tvDownloadBtnTip;
    //书名
    private TextView tvBookname;
    //作者
    private TextView tvAuthor;
    //阅读百分比
    private TextView tvReadPercent;
    //进度条对象
    private ProgressBar pbPercent;
    //右侧书籍操作按钮
    private ImageView ivShelfRightArrow;
    //书籍内容面板
    private View layoutRoot;
    //操作菜单项对象容器
    private View areaDropdown;
    //操作菜单-下载区域
    private View areaShelfDropdownDownload ;
    //右侧按钮区域-点击handler
    private Action<ShelfItemView> onShelfRightAreaClickHandler;
    //菜单-下载区域-点击handler
    private Action<ShelfItemView> onClickDownload;
    //菜单-分享区域-点击handler
    private Action<ShelfItemView> onClickShare;
    //菜单-删除区域-点击handler
    private Action<ShelfItemView> onClickDelete;
    //主区域-点击handler
    private Action<ShelfItemView> onMainAreaClickHandler;
    //书籍实体类
    private BookEntity bindedBookEntity;

    public ShelfItemView(Context context) {
        super(context);
        initialize();
    }
    //书籍实体类
    public BookEntity getBindedData() {
        return bindedBookEntity;
    }
    //绑定书籍实体类
    public void bindData(BookEntity data) {
        // The entity is kept so that click handlers, which receive only this view, can read the
        // book through getBindedData.
        bindedBookEntity=data;
        tvAuthor.setText(data.getAuthor());
        tvBookname.setText(data.getName());
        float readPercent = data.getReadPercent();
        DecimalFormat df = new DecimalFormat("#0.0");

        // The fraction is shown with one decimal, for example 0.4567 becomes 45.67 and is
        // formatted as "45.7%", while the progress bar below truncates it to 45.
        String percentStr = new StringBuilder().append(df.format(readPercent * 100)).append("%").toString();
        tvReadPercent.setText(percentStr);
        pbPercent.setProgress((int) (readPercent * 100));

        String bookId=data.getDataId();
        // The tag records which book the cover belongs to, so a late download for an earlier
        // binding can be recognised and ignored.
        ivCover.setTag(bookId);
        Bitmap coverImage = Path.getBBKCoverImageByBookId(bookId);
        if(coverImage==null){
            final String bookCoverPath = Path.getBBKCoverPathByBookId(bookId);

            String coverUrl = OnlineConfiguration.EndPoints.getBookCoverUrl(bookId);
            // The default cover is shown until the download finishes. On failure the callback does
            // nothing, so it stays.
            ivCover.setImageResource(R.drawable.default_book_cover);

            // The downloader saves the image to bookCoverPath, and on success the bitmap is read
            // back from disk by book id.
            SimpleSuckDownloader.Instance.downloadAsync(coverUrl,bookCoverPath,new Action<Boolean>() {
                @Override
                public void execute(Boolean hasFetched) {
                    if(hasFetched){
                        String bookIdTag=(String)ivCover.getTag();
                        // The image is applied only if the view is still bound to the same book.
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
    }

    //刷新菜单状态
    public void setDropdownOpened(boolean isDropdownOpen) {
        // The arrow points up while the menu is open and down while it is closed. The menu is GONE
        // when closed, so it takes no space.
        if (isDropdownOpen) {
            ivShelfRightArrow.setImageResource(R.drawable.ic_arrow_top);
            areaDropdown.setVisibility(VISIBLE);
        } else {
            ivShelfRightArrow.setImageResource(R.drawable.ic_arrow_bottom);
            areaDropdown.setVisibility(GONE);
        }
    }

    //控件初始化
    private void initialize() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.ctl_shelf_item, this);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvDownloadBtnTip = (TextView) findViewById(R.id.tvDownloadBtnTip);
        areaShelfDropdownDownload = findViewById(R.id.areaShelfDropdownDownload);
        ivShelfRightArrow = (ImageView) findViewById(R.id.ivShelfRightArrow);
        tvBookname = (TextView) findViewById(R.id.tvBookname);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvReadPercent = (TextView) findViewById(R.id.tvReadPercent);
        pbPercent = (ProgressBar) findViewById(R.id.pbPercent);
        //操作菜单-右侧控制区
        findViewById(R.id.areaShelfRight).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click handler here is called without a null check, so the owner must set
                // each one through its setter before the row can be tapped.
                onShelfRightAreaClickHandler.execute(ShelfItemView.this);
            }
        });
        //阅读的主区域
        findViewById(R.id.areaShelfItemMain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainAreaClickHandler.execute(ShelfItemView.this);
            }
        });

        //操作菜单-下载区域
        findViewById(R.id.areaShelfDropdownDownload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDownload.execute(ShelfItemView.this);
            }
        });

        //操作菜单-分享区域
        findViewById(R.id.areaShelfDropdownShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare.execute(ShelfItemView.this);
            }
        });

        //操作菜单-删除区域
        findViewById(R.id.areaShelfDropdownDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelete.execute(ShelfItemView.this);
            }
        });
        //操作菜单容器
        areaDropdown = findViewById(R.id.areaDropdown);
        //书籍内容面板
        layoutRoot = findViewById(R.id.layoutRoot);
    }

    //主区域的点击
    public void setOnMainAreaClickHandler(Action<ShelfItemView> onMainAreaClickHandler) {
        this.onMainAreaClickHandler=onMainAreaClickHandler;
    }

    //右侧按钮区域点击
    public void setOnShelfRightAreaClickHandler(Action<ShelfItemView> onRightAreaClickHandler) {
        this.onShelfRightAreaClickHandler=onRightAreaClickHandler;
    }

    @Override
    public void reportLineNumber(int lineNumber) {
    }
    //操作菜单-设置下载点击处理
    public void setOnDownloadHandler(Action<ShelfItemView> handler){
        this.onClickDownload=handler;
    }
    //操作菜单-设置分享点击处理
    public void setOnShareHandler(Action<ShelfItemView> handler){
        this.onClickShare=handler;
    }
    //操作菜单-设置删除点击处理
    public void setOnDeleteHandler(Action<ShelfItemView> onDeleteHandler){
        this.onClickDelete=onDeleteHandler;
    }

    //设置下载按钮状态
    public void setAlreadyDownloaded(boolean hasDownloaded) {
        if (hasDownloaded) {
            tvDownloadBtnTip.setText(R.string.text_shelf_hasdownloaded);
            // Once the book is downloaded, the download area stops reacting to taps.
            areaShelfDropdownDownload.setClickable(false);
        } else {
            tvDownloadBtnTip.setText(R.string.text_shelf_download);
            areaShelfDropdownDownload.setClickable(true);
        }
    }

    //设置下载按钮进度百分比
    public void setDownloadingState(float percent) {
        String downloadingTip;
        // Values under 0.009 show the text without a number. For example, 0.257 gives (int)25.7 =
        // 25, which replaces "{holder}" in the progress text.
        if (percent < 0.009f) {
            downloadingTip = AppBase.getString(R.string.tip_book_downloading_nopercent);
        } else {
            // Only the branch with a number makes the area clickable again; the no-number branch
            // leaves clickability as it was.
            areaShelfDropdownDownload.setClickable(true);
            String percentStr = new StringBuilder().append((int) (percent * 100)).toString();
            downloadingTip = AppBase.getString(R.string.tip_book_downloading).replace("{holder}", percentStr);
        }
        super.setTextViewText(tvDownloadBtnTip, downloadingTip);
    }
}
