/*
 * Shows a book's table of contents and its bookmarks as two swipeable pages under two tabs.
 * onCreate starts ChapterListActivityNew and BookMarkActivity inside this ActivityGroup and takes
 * their decor views as the pager's pages. Tab clicks and page swipes both update the same tab text
 * colours and indicator bars, so the selected tab always follows the visible page. The title comes
 * from the static book held by PageFlipActivity, which must be set before this screen opens.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarel.readeroid.R;

import java.util.ArrayList;

public class BookCatalogActivity extends ActivityGroup {
	private TextView mTabCatalog;
	private TextView mTabMark;
	
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	
	/**
	 * Handles the back button and both tabs. A tab click recolours the tabs and moves the pager,
	 * and the pager's own listener then recolours them again, which gives the same result.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.reader_back:
				finish();
				break;
			case R.id.tab_catalog:
				setChecked(mTabCatalog, true);
				setChecked(mTabMark, false);
				findViewById(R.id.indicator_1).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_checked));
				findViewById(R.id.indicator_2).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_unchecked));
				mViewPager.setCurrentItem(0);
				break;
			case R.id.tab_mark:
				setChecked(mTabCatalog, false);
				setChecked(mTabMark, true);
				findViewById(R.id.indicator_2).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_checked));
				findViewById(R.id.indicator_1).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_unchecked));
				mViewPager.setCurrentItem(1);
				break;
			}
		}
	};
	
	/**
	 * Serves the two prebuilt views in mViews rather than creating pages, so each page's embedded
	 * activity keeps its state while the user swipes.
	 */
	private PagerAdapter mAdapter = new PagerAdapter() {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is the page key, which isViewFromObject relies on.
			View v = mViews.get(position);
			((ViewPager)container).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			// Returns 0 until onCreate fills mViews, so a layout pass before then shows no pages.
			return mViews == null ? 0 : mViews.size();
		}
	};
	
	/**
	 * The view must be a TextView. A checked tab takes the checked background colour as its text
	 * colour.
	 */
	private void setChecked(View v, boolean val) {
		((TextView)v).setTextColor(val ? getResources().getColor(R.color.clr_reader_menu_bg_checked) : getResources().getColor(R.color.clr_reader_menu_text_unchecked));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_catalog_activity);
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		// Throws if PageFlipActivity has no book loaded.
		tvTitle.setText(PageFlipActivity.bbkFile.getBookMeta().getBookName());
		
		mTabCatalog = (TextView)findViewById(R.id.tab_catalog);
		mTabMark = (TextView)findViewById(R.id.tab_mark);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		
		findViewById(R.id.reader_back).setOnClickListener(mClickListener);
		mTabCatalog.setOnClickListener(mClickListener);
		mTabMark.setOnClickListener(mClickListener);
		
		mViews = new ArrayList<View>();
		Intent catalog = new Intent(this, ChapterListActivityNew.class);
		Intent bookmark = new Intent(this, BookMarkActivity.class);
		
		LocalActivityManager am = getLocalActivityManager();
		// The ids "catalog" and "bookmark" name the embedded activities in the local manager, and
		// the order of adding fixes page 0 as the catalog and page 1 as the bookmarks.
		mViews.add(am.startActivity("catalog", catalog).getDecorView());
		mViews.add(am.startActivity("bookmark", bookmark).getDecorView());
		
		// The adapter is set only after mViews holds both pages, so getCount reports 2 from the
		// start.
		mViewPager.setAdapter(mAdapter);
		
		setChecked(mTabCatalog, true);
		setChecked(mTabMark, false);
		findViewById(R.id.indicator_1).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_checked));
		findViewById(R.id.indicator_2).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_unchecked));
		
		mViewPager.setCurrentItem(0);
		
		// The listener is attached after the initial setCurrentItem(0), so that first selection
		// does not go through it. Later swipes keep the tabs in step with the visible page.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist, matching the two pages in mViews.
				if (position == 0) {
					setChecked(mTabCatalog, true);
					setChecked(mTabMark, false);
					findViewById(R.id.indicator_1).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_checked));
					findViewById(R.id.indicator_2).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_unchecked));

				} else if (position == 1) {
					setChecked(mTabCatalog, false);
					setChecked(mTabMark, true);
					findViewById(R.id.indicator_2).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_checked));
					findViewById(R.id.indicator_1).setBackgroundColor(getResources().getColor(R.color.clr_reader_menu_bg_unchecked));
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
