/*
 * Shows the signed-in user's purchase records in three ViewPager tabs, each a pull-to-refresh list
 * with its own data list and ContentAdapter. initBegin builds the tab pages, initView binds them
 * to the pager and tab strip, and initViewData requests page 1 for every tab plus one shared
 * "like" list. Per-tab state lives in maps keyed by tab index 0–2: page number, load type and
 * adapter. Pull gestures update that state for the visible tab and call getListInfo, whose
 * callback replaces the tab's list on first or refresh loads and appends on more-loads.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.CommonPagerAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.IndianaRecordsBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 夺宝记录
 */

public class IndianaRecordsActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {


    /**
     * Posts the delayed refresh-complete callbacks; it is created in initBegin, so refreshComplete
     * works only after initBegin has run.
     */
    private Handler mHandler;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;


    /**
     * One page view per tab, in the same order as mTitles, so index i here, in mTitles and in
     * every map key means the same tab.
     */
    private List<View> mPagerData = new ArrayList<View>();
    private LoginData mLoginData;
    /**
     * Adapter per tab index; each response callback notifies a fixed key (0, 1 or 2).
     */
    private HashMap<Integer, ContentAdapter> mAdapterMap = new HashMap<>();
    /**
     * Page number per tab: set to 1 on first load and pull-down, raised by one on pull-up.
     */
    private HashMap<Integer, Integer> mPagerMap = new HashMap<>();
    /**
     * Load type per tab, read when a response arrives to choose between replacing and appending.
     */
    private HashMap<Integer, LoadDataType> mLoadDataTypeMap = new HashMap<>();

    /**
     * The array length (3) sets how many tabs, pages, adapters and requests are created.
     */
    private String[] mTitles = new String[]{"进行中", "待揭晓", "已揭晓"};

    /**
     * The adapters keep these list instances, so they are only cleared and appended to, never
     * reassigned.
     */
    private List<IndianaRecordsBean.ListBean> mCarriedOutData = new ArrayList<IndianaRecordsBean.ListBean>();
    private List<IndianaRecordsBean.ListBean> mBeingRevealedData = new ArrayList<IndianaRecordsBean.ListBean>();
    private List<IndianaRecordsBean.ListBean> mAlreadyAnnouncedData = new ArrayList<IndianaRecordsBean.ListBean>();
    /**
     * Shared by all three RecyclerViewAdapters, so one addAll followed by notifying each adapter
     * updates every tab's empty view.
     */
    private List<LikeBean> mLikeData = new ArrayList<LikeBean>();
    private HashMap<Integer, RecyclerViewAdapter> mRecyclerViewAdapterMap = new HashMap<>();


    @Override
    public int getContentView() {
        return R.layout.activity_indiana_records;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mHandler = new Handler();
        // The uid used by every list request is read from this object in getListInfo.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();

        // For each tab, builds an empty-state view with a "like" row and a pull-to-refresh list
        // page that shows it when empty.
        for (int i = 0; i < mTitles.length; i++) {
            View emptyView = View.inflate(this, R.layout.view_emptylist_cart, null);
            RecyclerView recyclerView = (RecyclerView) emptyView.findViewById(R.id.recyclerview_horizontal);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            ((ImageView) emptyView.findViewById(R.id.no_goods_image)).setImageResource(R.drawable.nodata_singal_buy);
            ((TextView) emptyView.findViewById(R.id.no_goods_value)).setText("为自己的梦想添双脚印吧");
            ((TextView) emptyView.findViewById(R.id.no_goods_but)).setText("立即乐购");
            emptyView.findViewById(R.id.no_goods_but).setOnClickListener(this);
            // Every tab's adapter gets the same mLikeData list.
            RecyclerViewAdapter recyclerAdapter = new RecyclerViewAdapter(this, mLikeData);
            recyclerView.setAdapter(recyclerAdapter);
            mRecyclerViewAdapterMap.put(i, recyclerAdapter);


            View inflate = View.inflate(this, R.layout.act_user_participate_fragment, null);
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.par_list);
            // The empty view is shown while the tab's adapter has no rows, such as before the
            // first response or after a page with no items.
            pullToRefreshListView.setEmptyView(emptyView);
            // The activity is the listener for all three lists; its handlers act on the
            // ViewPager's current item, not on the view that was pulled.
            pullToRefreshListView.setOnRefreshListener(this);
            ContentAdapter adapter;
            // The tab index selects the backing list and is also passed as the adapter's type,
            // which picks the row-filling branch in getView.
            if (i == 0) {
                adapter = new ContentAdapter(mCarriedOutData, i);
            } else if (i == 1) {
                adapter = new ContentAdapter(mBeingRevealedData, i);
            } else {
                adapter = new ContentAdapter(mAlreadyAnnouncedData, i);
            }
            pullToRefreshListView.setAdapter(adapter);
            // BOTH allows pull-down (reload page 1) and pull-up (load the next page).
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mAdapterMap.put(i, adapter);
            mPagerData.add(inflate);
        }

    }

    @Override
    public void initView() {
        mViewPager = getView(R.id.viewpager);
        // Pages and titles are passed together, so their order must match tab index.
        mViewPager.setAdapter(new CommonPagerAdapter<View>(mPagerData, mTitles));
        mSlidingTabLayout = getView(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.view_ext_tab_item, 0);
        // 设置下划线颜色
        mSlidingTabLayout.setSelectedIndicatorColors(0xffff0000);
        mSlidingTabLayout.setBackgroundColor(Color.WHITE);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void initViewData() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("乐购记录");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        // Requested once here; its response also dismisses the progress dialog.
        getLikeList();
        // Every tab starts as FirstLoad on page 1, so the three list requests run at the same time
        // and each shows the progress dialog.
        for (int i = 0; i < mTitles.length; i++) {
            mLoadDataTypeMap.put(i, LoadDataType.FirstLoad);
            mPagerMap.put(i, 1);
            getListInfo(i);
        }

    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Handles the back button and the "go shopping" button in all three empty views.
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.no_goods_but:
                skipAllWindow("全部商品");
                break;
        }
    }


    /**
     * 活动列表内的适配器
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {

        /**
         * 0 fills an in-progress row, 1 a pending-result row, any other value an announced row.
         */
        private int mTypes;

        public ContentAdapter(List data, int types) {
            super(data);
            this.mTypes = types;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are read from mData by position and cast to ListBean.
            IndianaRecordsBean.ListBean bean = (IndianaRecordsBean.ListBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, IndianaRecordsActivity.this, R.layout.view_indianarecords_list_item);
            if (mTypes == 0) {//进行中
                holder.getView(R.id.record_info2).setVisibility(View.GONE);
                holder.getView(R.id.record_info3).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.record_status)).setText("进行中");
                // Both counts become doubles before dividing, e.g. 30 joined of 120 gives 0.25,
                // drawn as progress 25; the int cast truncates, so 0.999 shows 99.
                double values = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
                ((ProgressBar) holder.getView(R.id.record_progress)).setProgress((int) (100 * values));
                ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                ((TextView) holder.getView(R.id.record_total_new)).setText(String.format("总需    %s", bean.getZongrenshu()));
                ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("剩余    %s", bean.getShenyurenshu()));
                ((TextView) holder.getView(R.id.record_info6)).setText(String.format("本期乐购：%s人次", bean.getMoneycount()));
            } else if (mTypes == 1) {//待揭晓
                // Same as tab 0 except the buy button is hidden and record_info6_new is shown.
                holder.getView(R.id.record_info2).setVisibility(View.GONE);
                holder.getView(R.id.record_info3).setVisibility(View.GONE);
                holder.getView(R.id.record_button_buy_new).setVisibility(View.GONE);
                holder.getView(R.id.record_info6_new).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.record_status)).setText("揭晓中");
                double values = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
                ((ProgressBar) holder.getView(R.id.record_progress)).setProgress((int) (100 * values));
                ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                ((TextView) holder.getView(R.id.record_total_new)).setText(String.format("总需    %s", bean.getZongrenshu()));
                ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("剩余    %s", bean.getShenyurenshu()));
                ((TextView) holder.getView(R.id.record_info6)).setText(String.format("本期乐购：%s人次", bean.getMoneycount()));
            } else {//已揭晓
                // Announced rows drop the total and progress bar and reuse record_remain_new for
                // the lucky number and record_info2/record_info3 for count and winner.
                holder.getView(R.id.record_total_new).setVisibility(View.GONE);
                holder.getView(R.id.record_progress).setVisibility(View.GONE);
                holder.getView(R.id.record_button_buy_new).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.record_status)).setText("已揭晓");
                ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                ((TextView) holder.getView(R.id.record_info2)).setText(String.format("本期乐购：%s人次", bean.getMoneycount()));
                ((TextView) holder.getView(R.id.record_info3)).setText(String.format("获得者：%s", bean.getUsername()));
                ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("幸运号码：%s", bean.getQ_user_code()));
                // Without an end time, record_info6 is left blank.
                if(StringUtils.isNotEmpty(bean.getQ_end_time())){
                    // Dots are removed before parsing the time as a long, e.g. "1500000000.123"
                    // becomes "1500000000123", which is then passed to mDateFormat.
                    String endTimer=bean.getQ_end_time().replace(".", "");
                    ((TextView) holder.getView(R.id.record_info6)).setText(String.format("揭晓时间：%s", mDateFormat.format(Long.valueOf(endTimer))));
                } else {
                    ((TextView) holder.getView(R.id.record_info6)).setText("");
                }

            }
            // The image URL is a fixed base plus an upload path plus the record's thumb value.
            ImageView pic = (ImageView) holder.getView(R.id.record_image);
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()), pic);
            // The bean is stored as the view's tag so the adapter's single click handler knows
            // which record was tapped.
            holder.getView(R.id.record_area).setTag(bean);
            holder.getView(R.id.record_area).setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            // The tag is read before the switch; only record_area views get this listener in
            // getView.
            final IndianaRecordsBean.ListBean bean = (IndianaRecordsBean.ListBean) v.getTag();
            switch (v.getId()) {
                case R.id.record_area:
                    Intent intent = new Intent(IndianaRecordsActivity.this, ProductDetailActivity.class);
                    // The record id is parsed to a long and passed to ProductDetailActivity under
                    // this key.
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getId()));
                    startWindow(intent);
                    break;
            }
        }
    }

    /**
     * 加载数据
     *
     * @param position 页签位置
     */
    private void getListInfo(final int position) {
        // The tab's load type decides here whether the dialog is shown and, in the callback,
        // whether the list is cleared.
        LoadDataType loadDataType = mLoadDataTypeMap.get(position);
        if (loadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }
        String uid = mLoginData.getUserInfo().getUid();
        Integer pager = mPagerMap.get(position);
        // A tab with no page entry falls back to page 1.
        pager = pager == null ? 1 : pager;
        // The three branches differ only in endpoint, target list and adapter key.
        if (position == 0) {//进行中
            HttpService.getUserbuyListNo(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Called before parsing so the spinner and dialog stop even when the body
                    // can't be parsed.
                    refreshComplete(position);
                    // The load type is read again when the response arrives, so a pull made while
                    // the request was pending decides how this response is applied.
                    LoadDataType loadDataType = mLoadDataTypeMap.get(0);
                    if (loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad) {
                        // FirstLoad and RefreshLoad replace the list; MoreLoad keeps it, so page 2
                        // rows follow page 1 rows.
                        mCarriedOutData.clear();
                    }
                    try {
                        Gson gson = new Gson();
                        IndianaRecordsBean recordsBean = gson.fromJson(s, IndianaRecordsBean.class);
                        // A parse failure is only logged, so on a first or refresh load the tab is
                        // left empty after the clear above.
                        mCarriedOutData.addAll(recordsBean.getList());
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    // Notified even after a parse failure so a clear is reflected on screen.
                    mAdapterMap.get(0).notifyDataSetChanged();
                }
            }, this);
        } else if (position == 1) {//待揭晓
            HttpService.getUserbuylistgoing(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    refreshComplete(position);
                    // Same replace-or-append rule as tab 0, applied to the pending-result list.
                    LoadDataType loadDataType = mLoadDataTypeMap.get(1);
                    if (loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad) {
                        mBeingRevealedData.clear();
                    }
                    try {
                        Gson gson = new Gson();
                        IndianaRecordsBean recordsBean = gson.fromJson(s, IndianaRecordsBean.class);
                        mBeingRevealedData.addAll(recordsBean.getList());
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    mAdapterMap.get(1).notifyDataSetChanged();
                }
            }, this);
        } else {//已揭晓
            HttpService.getUserbuyListYes(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    refreshComplete(position);
                    // Same replace-or-append rule as tab 0, applied to the announced list.
                    LoadDataType loadDataType = mLoadDataTypeMap.get(2);
                    if (loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad) {
                        mAlreadyAnnouncedData.clear();
                    }
                    try {
                        Gson gson = new Gson();
                        IndianaRecordsBean recordsBean = gson.fromJson(s, IndianaRecordsBean.class);
                        mAlreadyAnnouncedData.addAll(recordsBean.getList());
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    mAdapterMap.get(2).notifyDataSetChanged();
                }
            }, this);
        }
    }

    /**
     * 获取猜你喜欢列表
     */
    private void getLikeList() {
        // Called once from initViewData, so the shared list is filled once and never cleared.
        HttpService.getLikeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismisses the progress dialog that first loads show.
                dismissProgress();
                try {
                    Gson gson = new Gson();
                    TypeToken<List<LikeBean>> type = new TypeToken<List<LikeBean>>() {
                    };
                    List<LikeBean> list = gson.fromJson(s, type.getType());
                    mLikeData.addAll(list);
                    // Keys 0 to size-1 match the keys put in initBegin, so each tab's row adapter
                    // is notified.
                    for (int i = 0; i < mRecyclerViewAdapterMap.size(); i++) {
                        mRecyclerViewAdapterMap.get(i).notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }

            }
        }, this);
    }

    /**
     * Dismisses the dialog at once and stops the pull spinner of the tab at this index.
     */
    private void refreshComplete(final int position) {
        dismissProgress();
        // Delayed by 100 ms and applied to the tab whose request finished, even when another tab
        // is showing by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finds the tab's list view through its page in mPagerData, so position must be a
                // valid tab index.
                PullToRefreshListView listView = (PullToRefreshListView) mPagerData.get(position).findViewById(R.id.par_list);
                listView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Failed requests still stop the spinner; the failed request's tab is not known here, so
        // every tab's is stopped. The tab's list and page counter are left as they are.
        for (int i = 0; i < mPagerData.size(); i++) {
            refreshComplete(i);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Acts on the tab on screen, whichever list fired the gesture.
        int position = mViewPager.getCurrentItem();
        // Page 1 with RefreshLoad makes the response replace the tab's list.
        mPagerMap.put(position, 1);
        mLoadDataTypeMap.put(position, LoadDataType.RefreshLoad);
        getListInfo(position);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Moves to the next page, e.g. 1 becomes 2; a tab with no entry is set to page 1.
        int position = mViewPager.getCurrentItem();
        Integer pager = mPagerMap.get(position);
        if (pager == null) {
            mPagerMap.put(position, 1);
        } else {
            pager++;
            mPagerMap.put(position, pager);
        }
        // MoreLoad makes the response append to the tab's list instead of replacing it.
        mLoadDataTypeMap.put(position, LoadDataType.MoreLoad);
        getListInfo(position);
    }


}
