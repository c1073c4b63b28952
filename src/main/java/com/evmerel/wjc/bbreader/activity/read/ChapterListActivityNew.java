/*
 * Lists the chapters of the book held in PageFlipActivity.bbkFile, merging in a cached chapter
 * list and, once that cache has expired, a fresh list from the remote service. A tap writes the
 * chosen chapter into PageFlipActivity's static fields, sets a result and closes the page.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.data.entities.BookChapters;
import com.beldarel.bbreader.modules.reader.bbkextension.ChaptersFetcher;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.readeroid.R;
import com.dradator.common.Action;
import com.dradator.common.RemoteResult;

/**
 * The catalog page of BookCatalogActivity: the chapters of the book open in PageFlipActivity, from
 * its BBK file, the local chapter list cache and the store's chapter list.
 */
public class ChapterListActivityNew extends Activity {
	private BookChapters mChapters;
	private ChapterListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		ListView listView = (ListView) findViewById(R.id.listview);

		final String bookId = PageFlipActivity.bbkFile.getBookMeta().getBookId();
		final String cachePath = Path.getBBKChaptersCachePath(bookId);
		mChapters = new BookChapters();
		// Merge order: the BBK file first, then the local cache, then the remote list once it
		// arrives. Each is combined into the same BookChapters.
		mChapters.combineFrom(PageFlipActivity.bbkFile);
		BookChapters cached = ChaptersFetcher.getInstance().loadChaptersFromLocal(cachePath);
		if (cached != null) {
			mChapters.combineFrom(cached);
		}
		// The adapter receives mChapters.getChapters() once. The later remote merge only calls
		// notifyDataSetChanged on it.
		mAdapter = new ChapterListAdapter(this, mChapters.getChapters());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same hand-over as BookMarkActivity: the reader reads the chosen chapter from
				// these fields when the catalog closes.
				PageFlipActivity.fakeChapterId = position + 1;
				// Rows count from 0 and the id set above is one more, so the third row gives 3.
				// Reading starts at offset 0.
				PageFlipActivity.fakeChapterOffset = 0;
				setResult(10061);
				finish();
			}
		});

		if (ChaptersFetcher.getInstance().hasChaptersOnLocalExpired(cachePath)) {
			// The remote service is queried only when the cache has expired. The callback saves
			// the list to the cache before merging it on the UI thread, and a null result leaves
			// both untouched.
			Ioc.resolve(IRemoteSrvProxy.class).queryChaptersByBook(bookId, 1, new Action<RemoteResult<BookChapters>>() {

				@Override
				public void execute(RemoteResult<BookChapters> result) {
					final BookChapters remote = result.getResult();
					if (remote == null) {
						return;
					}
					ChaptersFetcher.getInstance().saveChapters(cachePath, remote);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mChapters.combineFrom(remote);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}
}
