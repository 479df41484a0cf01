/*
 * Shows the user's recharge records as a paged list with pull-down to reload and pull-up for the
 * next page, plus a horizontal row of recommended goods and an empty-state panel whose buttons
 * open RechargeActivity. The pull handlers set mLoadDataType and mPager before calling getList;
 * its response either replaces or extends mContentData depending on that type, and onErrorResponse
 * steps the page back after a failed load-more. refreshComplete stops both pull spinners after a
 * short delay.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.RechargeRecordBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {


    /**
     * 分页
     */
    private int mPager;
    /**
     * Only the first getList call sees FirstLoad; after any pull it never returns, so the progress
     * dialog appears only on the first load.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;

    /**
     * listView
     */
    private PullToRefreshListView mPullToRefreshListView;
    private List<RechargeRecordBean.ListBean> mContentData = new ArrayList<RechargeRecordBean.ListBean>();
    private ContentAdapter mContentAdapter;

    /**
     * RecyclerView
     */
    private List<LikeBean> mLikeData = new ArrayList<LikeBean>();
    private RecyclerViewAdapter mRecyclerAdapter;

    private LoginData mLoginData;
    /**
     * Created in initBegin so it exists before any response can call refreshComplete.
     */
    private Handler mHandler;

    @Override
    public int getContentView() {
        return R.layout.activity_recharge_record;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        mHandler = new Handler();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("充值记录");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        mPullToRefreshListView = getView(R.id.ext_list);
        mContentAdapter = new ContentAdapter(mContentData);
        mPullToRefreshListView.setAdapter(mContentAdapter);
        // BOTH enables both directions: pull-down reloads page 0, pull-up asks for the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);


        // The scroll view holding the empty state uses the same callbacks, so pulling it also
        // reloads or pages the record list.
        PullToRefreshScrollView pullToRefreshScrollView = getView(R.id.user_scrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);

        RecyclerView mRecyclerView = getView(R.id.recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerAdapter = new RecyclerViewAdapter(this, mLikeData);
        mRecyclerView.setAdapter(mRecyclerAdapter);


        ((ImageView) getView(R.id.no_goods_image)).setImageResource(R.drawable.nodata_rechange_log);
        ((TextView) getView(R.id.no_goods_value)).setText("光是心动怎么行,充值心动走起来");
        ((TextView) getView(R.id.no_goods_but)).setText("立即充值");
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.ext_title_btn).setOnClickListener(this);
        getView(R.id.no_goods_but).setOnClickListener(this);
    }

    @Override
    public void initEnd() {

        // Both requests start together and both responses call dismissProgress, so whichever
        // arrives first closes the dialog.
        getLikeList();
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.ext_title_btn: // 去充值
            case R.id.no_goods_but: // 立即充值
                startWindow(RechargeActivity.class);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.RefreshLoad;
        // Pages start at 0, the default of mPager, so a refresh asks for the first page again.
        mPager = 0;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.MoreLoad;
        // Incremented before the request; onErrorResponse undoes it if the request fails.
        mPager += 1;
        getList();
    }

    /**
     * 获取推荐商品列表
     */
    private void getLikeList() {
        HttpService.getLikeList(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    TypeToken<List<LikeBean>> type = new TypeToken<List<LikeBean>>() {
                    };
                    List<LikeBean> list = new Gson().fromJson(response, type.getType());
                    // Appended without clearing; this runs only once, from initEnd.
                    mLikeData.addAll(list);
                    mRecyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);
    }

    /**
     * 记录
     */
    private void getList() {
        String uid = mLoginData.getUserInfo().getUid();

        if (mLoadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }
        HttpService.getUserBalanceList(uid, mPager, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Spinners are stopped before parsing, so they stop even when the body is
                // malformed.
                refreshComplete();
                try {
                    if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                        // The clear happens before parsing, so a refresh whose body fails to parse
                        // leaves the list empty.
                        mContentData.clear();
                    }
                    Gson gson = new Gson();
                    RechargeRecordBean rechargeRecordBean = gson.fromJson(response, RechargeRecordBean.class);
                    mContentData.addAll(rechargeRecordBean.getList());
                    // The empty state is only hidden here, never shown again, so once records have
                    // appeared an empty refresh keeps it hidden.
                    if (mContentData.size() > 0) {
                        getView(R.id.ll_empty_cart).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
                // Sits outside the try, so the adapter also sees a clear that was followed by a
                // parse failure.
                mContentAdapter.notifyDataSetChanged();
            }

        }, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Also stops the spinners on failure, so a failed pull does not keep spinning.
        refreshComplete();
        // A failed load-more page is asked for again on the next pull-up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPager--;
        }
    }

    private void refreshComplete() {
        dismissProgress();
        // After 100 ms both spinners are stopped; the scroll view is told only while the empty
        // state is visible, since that is the only time it can be pulled.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getView(R.id.ll_empty_cart).getVisibility() == View.VISIBLE) {
                    ((PullToRefreshScrollView) getView(R.id.user_scrollView)).onRefreshComplete();
                }
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * 适配器
     */
    private class ContentAdapter extends CommonAdapter {

        public ContentAdapter(List<?> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeRecordBean.ListBean listBean = (RechargeRecordBean.ListBean) mData.get(position);

            ViewHolder holder = ViewHolder.get(convertView, RechargeRecordActivity.this, R.layout.view_recharge_record_list_item);

            // The time field is a string holding a millisecond count, parsed with Long.valueOf and
            // formatted with the inherited mDateFormat2.
            String time = mDateFormat2.format(new Date(Long.valueOf(listBean.getTime())));
            ((TextView) holder.getView(R.id.tv_ly)).setText(String.format("%s\n%s", listBean.getPay_type(), time));
            ((TextView) holder.getView(R.id.tv_no)).setText(listBean.getCode());
            String status = listBean.getStatus();
            // Only the exact status "未付款" shows as failure; every other value, null included,
            // shows as success.
            if ("未付款".equals(status)) {
                status = "失败";
            } else {
                status = "成功";
            }
            ((TextView) holder.getView(R.id.tv_state)).setText(String.format("%s/%s", listBean.getMoney(), status));
            return holder.getConvertView();
        }
    }

}
