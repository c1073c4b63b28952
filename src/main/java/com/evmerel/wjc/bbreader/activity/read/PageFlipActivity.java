/*
 * Opens a book's BBK package and shows one chapter at a time as a rendered bitmap. onCreate reads
 * the style settings and builds the page factory. openBBK then gets the package, downloading it
 * when the pool cannot open it. openReadPosition turns the saved "chapter/offset" into the first
 * openChapter call, and openChapter writes that chapter's text to a temporary file that the
 * factory pages through. Every page change ends in showPage, which draws the bitmap and records
 * the position. Download callbacks go back to the UI thread with runOnUiThread before they touch
 * fields or views.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.read.FeatureMenu;
import com.beldarel.bbreader.modules.reader.bbkextension.CombineResult;
import com.beldarel.bbreader.modules.reader.bbkextension.IBBKFilesPool;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.readeroid.R;
import com.beldarel.snrs.bbk.BBKFile;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.dradator.common.Action;
import com.dradator.common.io.StreamToolkit;
import com.dradator.common.log.LogRoot;
import com.evmerel.wjc.bbreader.activity.utils.DisplayUtil;
import com.evmerel.wjc.bbreader.activity.utils.StyleSaveUtil;
import com.evmerel.wjc.bbreader.database.BookMarkDao;
import com.evmerel.wjc.bbreader.database.BookMarkDataHandler.BookMarkRecord;
import com.evmerel.wjc.bbreader.utils.Constants;

import java.io.File;
import java.io.IOException;

/**
 * The reader screen that AppModule opens for a book: a shelf book by its id ("opended_book_id") or
 * a store book by its entity ("opended_book"). Chapters come from the book's BBK file; the package
 * and missing chapter blocks are fetched from the store. Each chapter's text is laid out by
 * BookPageFactory from a UTF-16LE file. Taps on the left and right thirds turn pages, the middle
 * opens the FeatureMenu.
 */
public class PageFlipActivity extends ToolsActivity {

	/** The open book; BookCatalogActivity and its pages read it. */
	public static BBKFile bbkFile;
	/** A chapter chosen in the catalog or the bookmarks (0: none) and the offset in it. */
	public static int fakeChapterId;
	/**
	 * Read once, in onActivityResult and only when fakeChapterId is above 0; openChapter treats
	 * any negative offset as the chapter's last page.
	 */
	public static int fakeChapterOffset;

	private BookEntity bookEntity;
	/**
	 * Handle obtained from IBBKFilesPool; the same object is published in bbkFile and handed back
	 * to the pool in onDestroy.
	 */
	private BBKFile openedFile;
	private StyleSaveUtil sst;
	private ImageView pageView;
	/**
	 * Lays out the text of the file at chapterPath; its getBufBegin is the offset that positions
	 * and bookmarks store, and the seek bar treats offsets as bytes of the UTF-16LE file.
	 */
	BookPageFactory pagefactory;
	FeatureMenu menu;
	/**
	 * Chapter numbers start at 1 here: the default position is chapter 1, and turnPrev stops
	 * there.
	 */
	int chapterIndex;
	/**
	 * Temporary file of the chapter on screen; null until the first chapter is shown, and deleted
	 * when it is replaced or the activity is destroyed.
	 */
	private String chapterPath;

	@Override
	protected int getContentView() {
		return R.layout.read;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String bookId = getIntent().getStringExtra("opended_book_id");
		// A shelf book is reloaded from the database by its id; otherwise the serialized entity
		// passed in the intent is used as it is.
		bookEntity = bookId != null ? BookEntityDao.Instance.queryByDataId(bookId)
				: (BookEntity) getIntent().getSerializableExtra("opended_book");
		sst = new StyleSaveUtil(this);
		// Orientation and brightness are applied before the page factory is built, because the
		// factory takes the inherited wide and height fields as its page size.
		applyScreenSettings();
		pagefactory = new BookPageFactory(this, wide, height);
		pagefactory.setFontSize(sst.getFontsize());
		pagefactory.setBg(sst.getreadbg());

		pageView = (ImageView) findViewById(R.id.content_layout);
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger's release counts, and taps are ignored until a chapter is on
				// screen. With wide = 720, x below 240 turns back, x above 480 turns forward, and
				// anything between opens the menu.
				if (event.getAction() == MotionEvent.ACTION_UP && chapterPath != null) {
					if (event.getX() < wide / 3) {
						turnPrev();
					} else if (event.getX() > wide * 2 / 3) {
						turnNext();
					} else {
						showMenu();
					}
				}
				return true;
			}
		});
		initMenu();
		// openBBK comes last because the path it starts uses the page factory and menu set up
		// above.
		openBBK();
	}

	private void openBBK() {
		final String bbkUri = Path.getBBKUriPathByBookId(bookEntity.getDataId());
		final IBBKFilesPool pool = Ioc.resolve(IBBKFilesPool.class);
		// When openSync gives null, the package part is downloaded and the pool is asked again.
		openedFile = pool.openSync(bbkUri);
		if (openedFile != null) {
			openReadPosition();
			return;
		}
		// 本地没有书籍包时先下载
		Ioc.resolve(IRemoteSrvProxy.class).downloadBookMetaFilePart(bookEntity.getDataId(), bbkUri,
				new Action<Boolean>() {
					@Override
					public void execute(final Boolean hasSuccess) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed download skips the second open, so it ends in the same
								// toast and finish as a failed open.
								openedFile = hasSuccess ? pool.openSync(bbkUri) : null;
								if (openedFile == null) {
									MessageNotifyToolkit.showToast(R.string.tip_openbook_failure);
									finish();
								} else {
									openReadPosition();
								}
							}
						});
					}
				});
	}

	// lastReadPosition is "chapter/offset"
	private void openReadPosition() {
		// Publishing the file here lets the catalog screen read it once the book is open.
		bbkFile = openedFile;
		// With no stored position, or one that does not split into exactly two parts, reading
		// starts at chapter 1, offset 0. "3/1024" gives chapter 3 at offset 1024.
		int chapter = 1, offset = 0;
		String position = bookEntity.getLastReadPosition();
		if (position != null && position.split("/").length == 2) {
			chapter = Integer.parseInt(position.split("/")[0]);
			offset = Integer.parseInt(position.split("/")[1]);
		}
		openChapter(chapter, offset, R.string.tip_book_jump_failure);
	}

	/**
	 * Shows the chapter from offset (-1: its last page), fetching its block when it is missing;
	 * tipWhenMissing is shown when the store has no such chapter.
	 */
	private void openChapter(final int index, final int offset, final int tipWhenMissing) {
		final BBKFile file = openedFile;
		// A chapter whose block is not in the package is fetched and merged, and then this method
		// runs again with the same arguments. If the block is still absent, the toast is
		// tipWhenMissing when a merge took place and the load-failure tip when it did not.
		if (!file.isChapterDataExist(index)) {
			Ioc.resolve(IRemoteSrvProxy.class).downloadAndCombine(file, index, new Action<CombineResult>() {
				@Override
				public void execute(final CombineResult result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (file.isChapterDataExist(index)) {
								// The guard above now passes, so this second call goes on to
								// render the chapter.
								openChapter(index, offset, tipWhenMissing);
							} else {
								MessageNotifyToolkit.showToast(result.isHasCombined() ? tipWhenMissing
										: R.string.tip_loadchapters_failure);
								finishIfNothingShown();
							}
						}
					});
				}
			}, null);
			return;
		}
		try {
			// Each chapter gets a new temporary file, so the old one stays readable until the new
			// one has opened.
			String path = Path.getRandomTmpPath();
			StreamToolkit.writeRawToFile(file.loadChapterData(index).getText().getBytes("UTF-16LE"), path);
			// A negative offset is clamped to 0 for this first open; the last-page case is handled
			// below, once the buffer length is known.
			pagefactory.openBook(path, Math.max(offset, 0));
			// The previous file is deleted, and chapterPath and chapterIndex are moved, only after
			// openBook succeeded. A failure therefore leaves the current chapter on screen.
			if (chapterPath != null) {
				new File(chapterPath).delete();
			}
			chapterPath = path;
			chapterIndex = index;
			// The title is looked up with the chapter number as key; a missing entry gives a null
			// chapter name.
			ChapterBasicInfo info = file.getBookMeta().getChapterBasicInfo().get(index);
			pagefactory.setChapterName(info != null ? info.getTitle() : null);
			// To land on the last page, the factory is reopened at the end of the buffer and steps
			// back one page. turnPrev uses this when it crosses into the previous chapter.
			if (offset < 0) {
				pagefactory.openBook(path, pagefactory.getBufLength());
				pagefactory.prePage();
			}
			showPage();
		} catch (Exception ex) {
			LogRoot.getLogger().error(ex);
			MessageNotifyToolkit.showToast(R.string.tip_openbook_failure);
			finishIfNothingShown();
		}
	}

	/** A reader that could not show its first chapter closes, as it does when the book can't be opened. */
	private void finishIfNothingShown() {
		if (chapterPath == null) {
			finish();
		}
	}

	private void showPage() {
		// A new full-screen bitmap is made for every page, and the factory draws the current page
		// into it.
		Bitmap page = Bitmap.createBitmap(wide, height, Bitmap.Config.ARGB_8888);
		pagefactory.onDraw(new Canvas(page));
		pageView.setImageBitmap(page);
		// 保存阅读位置，仅书架上的书
		bookEntity.setLastReadPosition(chapterIndex + "/" + pagefactory.getBufBegin());
		// A tid of 0 or more is what selects a stored book here; only then are the time and the
		// database row written.
		if (bookEntity.getTid() >= 0) {
			bookEntity.setLastReadTime(System.currentTimeMillis());
			BookEntityDao.Instance.insertOrUpdate(bookEntity);
		}
	}

	private void layoutFrom(int pos) {
		try {
			// An IOException is only logged, and the page is still redrawn from whatever the
			// factory holds.
			pagefactory.openBook(chapterPath, pos);
		} catch (IOException ex) {
			LogRoot.getLogger().error(ex);
		}
		showPage();
	}

	private void turnNext() {
		// Moving past a chapter's last page opens the next chapter at offset 0. If that chapter is
		// still absent after a merge, the already-last-page tip is shown.
		pagefactory.nextPage();
		if (pagefactory.islastPage()) {
			openChapter(chapterIndex + 1, 0, R.string.tip_turnbook_alreadylastpage);
		} else {
			showPage();
		}
	}

	private void turnPrev() {
		// Stepping back from the first page of chapter 2 or later opens the previous chapter at
		// its last page (offset -1); on chapter 1 only a toast appears.
		pagefactory.prePage();
		if (!pagefactory.isfirstPage()) {
			showPage();
		} else if (chapterIndex > 1) {
			openChapter(chapterIndex - 1, -1, R.string.tip_book_jump_failure);
		} else {
			MessageNotifyToolkit.showToast(R.string.tip_turnbook_alreadyfirstpage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The catalog and bookmark pages hand the chosen position over in the static fields.
		if (fakeChapterId > 0) {
			int chapter = fakeChapterId;
			// The id is cleared before opening, so a later result from another screen does not
			// jump again.
			fakeChapterId = 0;
			openChapter(chapter, fakeChapterOffset, R.string.tip_book_jump_failure);
		}
	}

	private void initMenu() {
		menu = (FeatureMenu) findViewById(R.id.ctlMenu);
		menu.setReadingConfigProvider(sst);
		menu.mOptClickListener = this;
		menu.backAction = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		menu.chaptersAction = new Runnable() {
			@Override
			public void run() {
				menu.hide();
				// Request code 0 is never checked; any result is handled through the static fields
				// in onActivityResult.
				startActivityForResult(new Intent(PageFlipActivity.this, BookCatalogActivity.class), 0);
			}
		};
		menu.bookmarksAction = new Runnable() {
			@Override
			public void run() {
				toggleBookMark();
			}
		};
		menu.onHideEventRaised = new Runnable() {
			@Override
			public void run() {
				hideSysStatusBar();
			}
		};
		menu.mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While the user drags, only the label changes; the page is laid out again on
				// release.
				if (fromUser) {
					menu.mPercent.setText(progress + "%");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 章内跳转，偏移取偶数以对齐 UTF-16LE 字符
				layoutFrom((int) ((long) pagefactory.getBufLength() * seekBar.getProgress() / 100) & ~1);
			}
		};
	}

	private void showMenu() {
		menu.setBookMarkAdded(findBookMark() != null);
		// The seek bar shows how far into the chapter the page starts: begin 250 of length 1000
		// gives 25.
		menu.mSeekBar.setProgress((int) ((long) pagefactory.getBufBegin() * 100 / pagefactory.getBufLength()));
		menu.mPercent.setText(pagefactory.showChapterFirstNum());
		menu.show();
		// The status bar is shown with the menu and hidden again through onHideEventRaised.
		showSysStatusBar();
	}

	@Override
	protected void hidePopMenu() {
		if (menu != null && menu.isShowing()) {
			menu.hide();
		}
	}

	private BookMarkRecord findBookMark() {
		// A bookmark is matched by book id, chapter number and the page's exact start offset, so
		// it only shows as added when the page begins at that offset.
		return BookMarkDao.bookInstance().findRecord(this, openedFile.getBookMeta().getBookId(), chapterIndex,
				pagefactory.getBufBegin());
	}

	private void toggleBookMark() {
		String bookId = openedFile.getBookMeta().getBookId();
		int begin = pagefactory.getBufBegin();
		if (findBookMark() != null) {
			BookMarkDao.bookInstance().deleteRecord(this, bookId, chapterIndex, begin);
			menu.setBookMarkAdded(false);
			MessageNotifyToolkit.showToast(R.string.tip_bookmark_removed);
		} else {
			BookMarkRecord record = new BookMarkRecord();
			record.bookid = bookId;
			record.chapterid = chapterIndex;
			record.bufBegin = begin;
			// The description is the page's leading text, converted with String.valueOf and
			// trimmed.
			record.description = String.valueOf(pagefactory.getForeText()).trim();
			BookMarkDao.bookInstance().insertRecord(this, record);
			menu.setBookMarkAdded(true);
			MessageNotifyToolkit.showToast(R.string.tip_bookmark_added);
		}
	}

	private void applyScreenSettings() {
		setRequestedOrientation(Constants.SCREEN_LAND.equals(sst.getScreenswitch())
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness is stored as 1 to 100 and the window takes 0 to 1, so a stored 50 gives 0.5.
		lp.screenBrightness = sst.getlight() / 100f;
		getWindow().setAttributes(lp);
	}

	/** The menu's option buttons. */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reader_opt_port:
			sst.setScreenswitch(Constants.SCREEN_PORT);
			break;
		case R.id.reader_opt_land:
			sst.setScreenswitch(Constants.SCREEN_LAND);
			break;
		case R.id.reader_opt_day_mode:
			sst.setreadbg(0);
			break;
		case R.id.reader_opt_night_mode:
			sst.setreadbg(1);
			break;
		case R.id.reader_opt_font_large:
			sst.setFontsize(DisplayUtil.getFontBig(this));
			break;
		case R.id.reader_opt_font_middle:
			sst.setFontsize(DisplayUtil.getFontMiddle(this));
			break;
		case R.id.reader_opt_font_small:
			sst.setFontsize(DisplayUtil.getFontSmall(this));
			break;
		case R.id.reader_opt_light_more:
			sst.setlight(80);
			break;
		case R.id.reader_opt_light_middle:
			sst.setlight(50);
			break;
		case R.id.reader_opt_light_less:
			sst.setlight(20);
			break;
		}
		// Whatever the option, all settings are applied again and the page is laid out from its
		// current start, so the same text stays at the top after a font change.
		applyScreenSettings();
		pagefactory.setBg(sst.getreadbg());
		pagefactory.setFontSize(sst.getFontsize());
		layoutFrom(pagefactory.getBufBegin());
		menu.updateViewData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are null-checked because the book may never have opened; the pooled handle is
		// returned and the temporary file removed.
		if (openedFile != null) {
			Ioc.resolve(IBBKFilesPool.class).releaseSync(openedFile);
		}
		if (chapterPath != null) {
			new File(chapterPath).delete();
		}
	}
}
