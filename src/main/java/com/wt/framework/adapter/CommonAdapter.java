package com.wt.framework.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mData; subclasses only draw rows in getView (through ViewHolder). The list is
 * held by reference, so callers change it and call notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> mData;

    public CommonAdapter(List<T> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        // mData must not be null: every count and lookup reads it directly.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with items when mData changes.
        return position;
    }
}
