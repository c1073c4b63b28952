/*
 * Wraps a CursorAdapter in a BaseAdapter that also tells each row its position. The row count
 * comes from the wrapped adapter, and its newView and bindView build and fill the views. Any view
 * implementing ILineCount then gets reportLineNumber(position). Items and ids are not exposed.
 */
package com.beldarel.bbreader.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import com.beldarel.bbreader.controls.ILineCount;

public class CountableCursorAdapter extends BaseAdapter {
	private Context       context;
	private CursorAdapter cursorAdapter;

	public CountableCursorAdapter(Context ctx, CursorAdapter cursorAdapter) {
		this.context = ctx;
		this.cursorAdapter = cursorAdapter;
	}

	@Override
	public int getCount() {
		return this.cursorAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = this.cursorAdapter.getCursor();
		// The wrapped adapter's cursor is shared between rows, so it must be moved to this row
		// before newView and bindView read from it.
		cursor.moveToPosition(position);
		if (convertView == null) {
			convertView = cursorAdapter.newView(this.context, cursor, parent);
		}
		cursorAdapter.bindView(convertView, this.context, cursor);
		if (convertView instanceof ILineCount) {
			ILineCount lineCount = (ILineCount) convertView;
			lineCount.reportLineNumber(position);
		}
		return convertView;
	}

}
