/*
 * Shows the user's saved search history in a grid and starts a search from the keyword box. The
 * history lives in SharedPreferences under one key. onResume reloads it every time the screen
 * returns, relying on the adapter that initView has already created. Submitting a keyword stores
 * it before calling skipAllWindow, and the delete icon wipes both the stored and the shown
 * history.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

/**
 * desc:搜索界面
 */
public class SearchActivity extends ActivityUtils {
    private GridView mGvContent;
    /**
     * Copy of the stored history, shown by the adapter. It is refilled in place so the adapter
     * keeps the same list.
     */
    private List<String> mContentData = new ArrayList<>();
    private ContentAdapter mContentAdapter;

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before adding, so repeated resumes do not duplicate entries.
        mContentData.clear();
        mContentData.addAll(SharedPreferencesUtils.getStringArray("SEARCH_RECORD_LIST"));
        mContentAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        mGvContent = getView(R.id.gv_search);
        mContentAdapter = new ContentAdapter(mContentData);
        mGvContent.setAdapter(mContentAdapter);
    }

    @Override
    public void initListener() {
        getView(R.id.search_top_back).setOnClickListener(this);
        getView(R.id.search_top_go).setOnClickListener(this);
        getView(R.id.seek_delete_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_top_back:
                windowRightOut();
                break;
            case R.id.search_top_go:
                String text = getViewEt(R.id.search_top_keywords).getText().toString();
                if (StringUtils.isEmpty(text)) {
                    toast("输入搜索内容不能为空,请重新输入!");
                } else {
                    // Stored before skipAllWindow runs, so the new keyword shows up when this
                    // screen resumes.
                    SharedPreferencesUtils.insertStringArray("SEARCH_RECORD_LIST", text);
                    skipAllWindow(text);
                }
                break;
            case R.id.seek_delete_icon:
                // The stored key and the shown list are both emptied, so the grid stays empty even
                // before the next resume.
                SharedPreferencesUtils.clearStringArray("SEARCH_RECORD_LIST");
                mContentData.clear();
                mContentAdapter.notifyDataSetChanged();
                toast("清除成功");
                break;
        }
    }

    private class ContentAdapter extends CommonAdapter {
        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell shows one stored keyword as text.
            String text = (String) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, SearchActivity.this, R.layout.view_search_list_item);
            ((TextView) holder.getView(R.id.tv_content)).setText(text);
            return holder.getConvertView();
        }
    }
}
