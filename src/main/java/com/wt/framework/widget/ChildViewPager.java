/*
 * Tracks each gesture from the point where it starts. On down it records the coordinates and asks
 * the parent to stop intercepting. On up it compares the distance travelled with the system touch
 * slop to decide whether the gesture was a tap. Every event still goes on to ViewPager's own
 * handling, so paging works as usual.
 */
package com.wt.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside a scrolling parent (banner): it keeps the parent from taking its
 * touches and reports a tap (press and release without a drag) to its OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener mOnSingleTouchListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.mOnSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Without this, the scrolling parent could claim a horizontal drag and the banner
                // would not page.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop: with a slop of 8 px, a 5 px drift counts as
                // a tap and a 10 px swipe does not.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && mOnSingleTouchListener != null) {
                    mOnSingleTouchListener.onSingleTouch();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
