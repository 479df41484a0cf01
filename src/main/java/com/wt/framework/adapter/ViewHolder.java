package com.wt.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder for CommonAdapter: inflates the row once, keeps it as the row's tag and caches its
 * child views by id. A recycled row of another layout is not reused, so one adapter may draw
 * rows of several layouts.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private final int mLayoutId;

    public ViewHolder(Context context, int layoutId) {
        mLayoutId = layoutId;
        // Inflated without a parent, so the root's XML layout params are not applied.
        mConvertView = View.inflate(context, layoutId, null);
        // get finds this holder again through the tag on a recycled row.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(View convertView, Context context, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.mLayoutId == layoutId) {
                return holder;
            }
        }
        return new ViewHolder(context, layoutId);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, which reads back as absent, so findViewById runs
            // again next time.
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
