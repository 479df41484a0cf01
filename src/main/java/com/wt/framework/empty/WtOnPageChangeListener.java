package com.wt.framework.empty;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty callbacks, so callers override only those they need.
 */
public abstract class WtOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Every callback is empty, so an override needs no call to super.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
