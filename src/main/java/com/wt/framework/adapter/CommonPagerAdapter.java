/*
 * Serves a fixed list of ready-made views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. destroyItem removes it
 * again, and isViewFromObject compares by identity because the key and the view are one object.
 */
package com.wt.framework.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made page views; page i is titled titles[i] (shown by SlidingTabLayout).
 */
public class CommonPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> mViews;
    private String[] mTitles;

    public CommonPagerAdapter(List<T> views, String[] titles) {
        this.mViews = views;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as views, or a lookup past its end throws.
        return mTitles[position];
    }
}
