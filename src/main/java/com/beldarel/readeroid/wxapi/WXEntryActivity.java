/*
 * Closes itself immediately after base setup, so it never stays on screen.
 */
package com.beldarel.readeroid.wxapi;

import android.os.Bundle;

import com.beldarel.bbreader.BrActivityBase;

public class WXEntryActivity extends BrActivityBase
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}

	
}
