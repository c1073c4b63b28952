/*
 * Page that shows a SearchView built in code as its whole content, and that replaces the default
 * closing animation with its own pair of transitions when it finishes.
 */
package com.beldarel.bbreader.modules.search;

import android.os.Bundle;

import com.beldarel.bbreader.BrActivityBase;
import com.beldarel.readeroid.R;

/**
 * Simple Search page
 *
 */
public class SearchActivity extends BrActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(new SearchView(this));
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.transition_scale_zoomout, R.anim.transition_right_left2right);
	}

}
