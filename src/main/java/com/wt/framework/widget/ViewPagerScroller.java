package com.wt.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that slows a ViewPager's page changes to mScrollDuration, so a banner turns its pages
 * smoothly. initViewPagerScroll puts it in place of the pager's own scroller.
 */
public class ViewPagerScroller extends Scroller {

    private int mScrollDuration = 1000;

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            // Ease-out curve 1 + (t - 1)^5: fast at first, then it settles; t = 0.5 gives 0.96875.
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPagerScroller(Context context) {
        super(context, sInterpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored; every scroll, a fling included, takes mScrollDuration
        // ms.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * Sets this scroller as the pager's private mScroller field.
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // Reflection on a private field of the support ViewPager; if it fails, the error is
            // only printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
