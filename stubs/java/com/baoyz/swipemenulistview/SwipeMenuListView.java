/*
 * Replacement for the swipe-menu library's SwipeMenuListView: a ListView whose rows carry a menu made
 * by the SwipeMenuCreator. A long press on a row opens its menu (buttons at the row's right end,
 * closing any other); a tap on a button calls the OnMenuItemClickListener, and the menu closes
 * unless the listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mInnerAdapter;
    private int mOpenPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library opens a row's menu with a horizontal swipe, not a long press, and keeps the
        // long-click listener free. This stub claims it, so a later setOnItemLongClickListener
        // call from app code replaces the menu opening.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - getHeaderViewsCount();
                if (row >= mInnerAdapter.getCount()) {
                    return false;
                }
                openMenu(row);
                return true;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mInnerAdapter = adapter;
        super.setAdapter(new MenuAdapter());
    }

    /** Shows the menu of the row at position (INVALID_POSITION: none) and hides the others. */
    private void openMenu(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Integer) {
                ((ViewGroup) child).getChildAt(1).setVisibility((Integer) child.getTag() == position ? VISIBLE : GONE);
            }
        }
    }

    /** Each row: the inner adapter's view, then the menu buttons; the row's tag is its position. */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInnerAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInnerAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInnerAdapter.getItemId(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInnerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInnerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View content = mInnerAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.addView(content, fill);
                row.addView(createMenuView(row));
            } else if (row.getChildAt(0) != content) {
                row.removeViewAt(0);
                row.addView(content, 0, fill);
            }
            row.setTag(position);
            row.getChildAt(1).setVisibility(position == mOpenPosition ? VISIBLE : GONE);
            return row;
        }

        private View createMenuView(final LinearLayout row) {
            final SwipeMenu menu = new SwipeMenu(getContext());
            // Unlike the library, which skips a null creator or listener, this stub needs both set
            // before rows are built or clicked, since both are dereferenced without a check.
            mMenuCreator.create(menu);
            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            for (int i = 0; i < menu.mItems.size(); i++) {
                SwipeMenuItem item = menu.mItems.get(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.mBackground);
                button.setImageResource(item.mIcon);
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mOnMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index)) {
                            openMenu(INVALID_POSITION);
                        }
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            }
            return buttons;
        }
    }
}
