/*
 * Replacement for the pull-to-refresh library's PullToRefreshBase: a vertical layout around a
 * refreshable view. Dragging down at its top (or up at its bottom) further than PULL_DISTANCE
 * and letting go starts a refresh in that direction if the mode allows it; setRefreshing starts
 * one as a pull down would, after the call returns; onRefreshComplete ends it. While
 * refreshing, a line of text shows at the side pulled.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrivo.main.weituo.com.yungouquanqiu.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** In the order of the ptrMode attribute's values 0..3. */
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A fixed distance in pixels; the library measures a pull against the header's or footer's
     * size.
     */
    private static final int PULL_DISTANCE = 100;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private Mode mMode;
    private boolean mRefreshing;
    private float mDownY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        mHeader = indicator(context, "正在刷新...");
        mRefreshableView = createRefreshableView(context);
        mFooter = indicator(context, "正在加载...");
        // Own children go in without addView, which PullToRefreshScrollView routes to its ScrollView.
        addViewInLayout(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addViewInLayout(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addViewInLayout(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView indicator(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh as a pull down would, unless one is running, once this call has returned. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored here; in the library it decides whether the view scrolls to show the
        // header.
        if (!mRefreshing) {
            mRefreshing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh(true);
                }
            });
        }
    }

    /** Scrolls the refreshable view back to its top, then refreshes as a pull down. */
    public final void setPullDownToRefreshing(boolean doScroll) {
        mRefreshableView.scrollTo(0, 0);
        setRefreshing(doScroll);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        (fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** The direction a drag of dy pixels pulls in (1 down from the top, -1 up from the bottom), or 0. */
    private int pull(float dy) {
        if (mRefreshing || Math.abs(dy) < PULL_DISTANCE) {
            return 0;
        }
        if (dy > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)
                && !mRefreshableView.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)
                && !mRefreshableView.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pull(event.getY() - mDownY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(event.getY() - mDownY);
            if (pull != 0) {
                startRefresh(pull > 0);
            }
        }
        return true;
    }
}
