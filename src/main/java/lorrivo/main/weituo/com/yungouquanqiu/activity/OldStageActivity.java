/*
 * Lists one product's past draws in a pull-to-refresh list, one page at a time, through
 * HttpService.getWanQiJieXiao. The pull handlers set mLoadDataType and mPager, getList requests
 * page mPager, and onResponse reads mLoadDataType to decide whether the new page replaces
 * mContentData or extends it. Both the success and the error callback end in refreshComplete.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NewestOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 往期揭晓: the drawn periods of one product (BUNDLE_KEY_SD_SHOP_ID), pages from 1; a row opens
 * that period's detail.
 */
public class OldStageActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2, Response.Listener<String> {

    /**
     * Starts as FirstLoad and is never set back, so the progress dialog in getList appears only
     * for the request made from initEnd.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    /**
     * Created in initBegin. refreshComplete posts through it, so it must exist before any reply
     * arrives.
     */
    private Handler mHandler;
    private PullToRefreshListView mPullToRefreshListView;
    private ContentAdapter mContentAdapter;
    /**
     * Given to the adapter once in initView; after that it is only cleared or appended to, never
     * replaced.
     */
    private List<NewestOpenBean.ListItemsBean> mContentData = new ArrayList<>();
    /**
     * The page number, starting at 1, sent with every request. Pull-down sets it back to 1 and
     * pull-up adds 1 before asking.
     */
    private int mPager = 1;

    @Override
    public int getContentView() {
        return R.layout.activity_old_stage;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mHandler = new Handler();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("往期揭晓");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        mPullToRefreshListView = getView(R.id.buy_records_list);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        mContentAdapter = new ContentAdapter(mContentData);
        mPullToRefreshListView.setAdapter(mContentAdapter);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.RefreshLoad;
        mPager = 1;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.MoreLoad;
        // Example: after two pull-ups, page 3 is requested and its rows are appended after those
        // of pages 1 and 2.
        mPager++;
        getList();
    }

    private void getList() {
        if (mLoadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }
        // The product id comes from the launching intent's BUNDLE_KEY_SD_SHOP_ID extra. This
        // activity is both the success listener and the error listener.
        HttpService.getWanQiJieXiao(getIntent().getStringExtra("BUNDLE_KEY_SD_SHOP_ID"), mPager, this, this);
    }

    @Override
    public void onResponse(String response) {
        // Runs before parsing, so the dialog and the refresh indicator close even when the reply
        // is empty or cannot be read.
        refreshComplete();
        try {
            List<NewestOpenBean.ListItemsBean> list = new Gson().fromJson(response, NewestOpenBean.class).getListItems();
            // FirstLoad and RefreshLoad both mean page 1, so the old rows are dropped; MoreLoad
            // keeps them.
            if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                mContentData.clear();
            }
            if (list != null && list.size() > 0) {
                mContentData.addAll(list);
            } else {
                toast("暂无数据");
            }
            mContentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // If Gson cannot read the reply, mContentData is left untouched and the same message
            // as for an empty page is shown.
            toast("暂无数据");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Closes the dialog and the indicator the same way onResponse does, after super has
        // handled the error.
        refreshComplete();
    }

    private void refreshComplete() {
        dismissProgress();
        // onRefreshComplete runs 100 ms later through mHandler rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    private class ContentAdapter extends CommonAdapter<NewestOpenBean.ListItemsBean> implements View.OnClickListener {

        public ContentAdapter(List<NewestOpenBean.ListItemsBean> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewestOpenBean.ListItemsBean bean = mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, OldStageActivity.this, R.layout.view_old_stage_list_item);
            // A formatted date is shown as it is; otherwise the dots are removed and the digits
            // read as epoch milliseconds.
            String endTime = bean.getQ_end_time().replace(".", "");
            // Example: "1476342060.123" loses its dot and becomes "1476342060123". That has no
            // "-", so it is read as milliseconds and formatted with mDateFormat2. A value in
            // neither form makes Long.valueOf throw.
            if (!endTime.contains("-")) {
                endTime = mDateFormat2.format(new Date(Long.valueOf(endTime)));
            }
            ((TextView) holder.getView(R.id.record_title)).setText(String.format("第%s期    揭晓时间：%s", bean.getQishu(), endTime));
            ((TextView) holder.getView(R.id.record_info1)).setText(String.format("获得者：%s", bean.getQ_user()));
            ((TextView) holder.getView(R.id.record_info2)).setText(String.format("幸运号码：%s", bean.getQ_user_code()));
            ((TextView) holder.getView(R.id.record_info3)).setText(String.format("本期参与：%s人次", bean.getCanyurenshu()));
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()),
                    (ImageView) holder.getView(R.id.record_image));
            // The tag is set again on every bind, so a click on a reused row reads the bean that
            // row now shows.
            holder.getView(R.id.record_area).setTag(bean);
            holder.getView(R.id.record_area).setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            NewestOpenBean.ListItemsBean bean = (NewestOpenBean.ListItemsBean) v.getTag();
            Intent intent = new Intent(OldStageActivity.this, ProductDetailActivity.class);
            // The id is parsed to a long for the BUNDLE_KEY_SHOPPING_ID extra; an id that is not a
            // number throws NumberFormatException here.
            intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getId()));
            startWindow(intent);
        }
    }
}
