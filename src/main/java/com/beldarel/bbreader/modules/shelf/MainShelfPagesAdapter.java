/*
 * Pages a fixed list of views that also implement IViewLifecycle into a ViewPager. Each position
 * adds the same view object to the pager, and destroyItem only detaches it, so views are reused
 * and never rebuilt.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beldarel.bbreader.controls.IViewLifecycle;

import java.util.List;

/**
 * Pages of the main shelf: each page is one of the shelf views, shown as it is.
 */
public class MainShelfPagesAdapter extends PagerAdapter {

    private List<IViewLifecycle> pages;

    public MainShelfPagesAdapter(Context context, List<IViewLifecycle> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires every page to be a View. The view itself serves as the page key, and
        // isViewFromObject matches it by identity.
        View v = (View) pages.get(position);
        ((ViewPager) container).addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
