/*
 * Replacement for the support library's RecyclerView: a plain scrolling row or column (after the
 * LinearLayoutManager's orientation) holding one view holder per item, all created at once;
 * notifyDataSetChanged binds every item again, adding or removing holders to match the count.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.bindAll();
            }
        }
    }

    private final List<ViewHolder> mHolders = new ArrayList<>();
    private LinearLayout mItems;
    private Adapter mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here setAdapter must come after setLayoutManager, because bindAll adds rows to mItems, which
     * is created here; the library's RecyclerView accepts the two in either order.
     */
    public void setLayoutManager(LinearLayoutManager layout) {
        FrameLayout scroller = layout.getOrientation() == LinearLayoutManager.HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        mItems = new LinearLayout(getContext());
        mItems.setOrientation(layout.getOrientation());
        scroller.addView(mItems);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        bindAll();
    }

    @SuppressWarnings("unchecked")
    private void bindAll() {
        int count = mAdapter.getItemCount();
        while (mHolders.size() < count) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mItems, 0);
            mHolders.add(holder);
            mItems.addView(holder.itemView);
        }
        while (mHolders.size() > count) {
            mItems.removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
    }
}
