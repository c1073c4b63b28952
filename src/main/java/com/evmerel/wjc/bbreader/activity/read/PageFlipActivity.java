package com.evmerel.wjc.bbreader.activity.read;

import com.beldarel.bbreader.R;

/**
 * The reader screen that AppModule opens for a book.
 */
public class PageFlipActivity extends ToolsActivity {

	@Override
	protected int getContentView() {
		return R.layout.read;
	}
}
