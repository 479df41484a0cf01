package com.wt.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page titled by the adapter's getPageTitle. A tap on a
 * tab shows its page; a bar under the tabs follows the pager as it scrolls and the tab of the
 * shown page is selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets few tabs share the whole width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // The strip is the scroll view's only child; the tabs are its children.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * @param layoutResId layout of one tab
     * @param textViewId  id of its title TextView, or 0 when the layout's root is that TextView
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colours of the bar, by page index (the last one repeats).
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as given and must hold at least one colour.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The old tabs are dropped, so calling this again rebuilds the row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    // Keeps the tab being left a third of the width in from the left: a tab at 600
                    // in a 900 px view scrolls to 300; the scroll view clamps values below 0.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The pager needs its adapter first; the tabs are built once, from the count at this
        // moment.
        for (int i = 0; i < adapter.getCount(); i++) {
            // setCustomTabView must run before setViewPager, as there is no default tab layout.
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = (TextView) (mTabViewTextViewId == 0 ? tabView : tabView.findViewById(mTabViewTextViewId));
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Puts the bar and the selection on the current page without waiting for a scroll.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /** The tabs in a row, with the bar drawn under the shown one. */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mThickness;
        private int[] mColors = {0xFF33B5E5};
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar is never drawn.
            setWillNotDraw(false);
            // 2 dp in pixels, e.g. 6 px at density 3.
            mThickness = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // While moving to the next page the bar's edges slide between the two tabs; offset 0.5
            // puts each edge halfway.
            if (next != null && mOffset > 0) {
                left += (int) (mOffset * (next.getLeft() - left));
                right += (int) (mOffset * (next.getRight() - right));
            }
            // Pages past the end of mColors reuse its last colour.
            mPaint.setColor(mColors[Math.min(mPosition, mColors.length - 1)]);
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
