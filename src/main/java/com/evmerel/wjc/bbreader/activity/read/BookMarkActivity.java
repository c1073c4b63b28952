/*
 * Lists the bookmarks of the book that is open in PageFlipActivity and returns the one the user
 * picks. onCreate keeps only the stored records whose book id matches the open book and shows each
 * through MyAdapter as its normalised description. A tap writes the chosen chapter id and buffer
 * offset into static fields of PageFlipActivity, sets a result code and closes the screen.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.wjc.bbreader.database.BookMarkDao;
import com.evmerel.wjc.bbreader.database.BookMarkDataHandler;
import com.evmerel.wjc.bbreader.database.BookMarkDataHandler.BookMarkRecord;
import com.beldarel.readeroid.R;

import java.util.ArrayList;

public class BookMarkActivity extends Activity {
	private ListView mListView;
	private ArrayList<BookMarkDataHandler.BookMarkRecord> mRecords;
	private MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		mListView = (ListView)findViewById(R.id.listview);
		mRecords = new ArrayList<BookMarkDataHandler.BookMarkRecord>();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list position indexes mRecords directly because the adapter maps positions
				// one to one.
				BookMarkRecord data = mRecords.get(position);
				
				// Hand the selected bookmark position over to the reader
				PageFlipActivity.fakeChapterId = data.chapterid;
				// bufBegin is the offset inside that chapter where reading resumes.
				PageFlipActivity.fakeChapterOffset = data.bufBegin;
				
				// No result Intent is attached, so the code is the only signal. The position
				// itself travels through the static fields set above.
				setResult(10061);
				finish();
			}
		});
		
		// Records are loaded once here, so bookmarks changed while this list is open are not
		// shown.
		// Only the open book's bookmarks: the reader jumps within that book.
		for (BookMarkRecord record : BookMarkDao.bookInstance().findAll(this)) {
			// Compares each stored record's book id with the open book's id, so every record needs
			// a non-null bookid.
			if (record.bookid.equals(PageFlipActivity.bbkFile.getBookMeta().getBookId())) {
				mRecords.add(record);
			}
		}
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		
		public MyAdapter() {
			mContext = BookMarkActivity.this;
		}

		@Override
		public int getCount() {
			return mRecords == null ? 0 : mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw description string, not the record. getView shows the normalised
			// form instead.
			return mRecords.get(position).description;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because mRecords is fixed once it is loaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Inflates a row only when there is no recycled view. Recycled rows reuse the holder
			// saved in their tag, which saves repeated findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chapter_list_item, null);
				holder = new ViewHolder();
				holder.chapter_tv = (TextView) convertView.findViewById(R.id.chapter);
				holder.chaptertype_tv = (TextView) convertView.findViewById(R.id.chapter_type);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the chapter text is filled in each row.
			holder.chapter_tv.setText(mRecords.get(position).getNormalizeDescription());
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView chapter_tv;
			TextView chaptertype_tv;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
