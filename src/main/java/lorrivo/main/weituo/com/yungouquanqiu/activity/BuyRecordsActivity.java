/*
 * Shows the purchase records for the shop id passed in the intent, as a pull-to-refresh list
 * loaded page by page. getList asks HttpService for page mPager; its success callback clears the
 * list on first load or pull-down, appends on pull-up, and refreshes the adapter, while failures
 * come back through onErrorResponse. mLoadDataType records which of the three loads is running and
 * is read when the response arrives, so it decides both clearing and page rollback. Each row shows
 * name, region, count, time and a photo that opens that user's participation screen.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.BuyRecordsBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 所有乐购记录
 */
public class BuyRecordsActivity extends ActivityUtils implements
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Starts as FirstLoad so only the initial load shows a progress dialog; pull gestures switch
     * it to RefreshLoad or MoreLoad.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    private Handler mHandler;
    private PullToRefreshListView mPullToRefreshListView;
    private ContentAdapter mContentAdapter;
    private List<BuyRecordsBean.ListBean> mContentList = new ArrayList<BuyRecordsBean.ListBean>();
    /**
     * Zero-based page index sent to the server; pull-down resets it to 0 and pull-up advances it.
     */
    private int mPager;
    private ListView mLvContent;

    @Override
    public int getContentView() {
        return R.layout.activity_buy_records;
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
        getView(R.id.actionbar_btn_right).setBackgroundResource(R.drawable.home_icon);
        getView(R.id.actionbar_btn_right).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("所有乐购记录");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        mPullToRefreshListView = getView(R.id.buy_records_list);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        mContentAdapter = new ContentAdapter(mContentList);
        mLvContent = mPullToRefreshListView.getRefreshableView();
        mLvContent.setAdapter(mContentAdapter);
    }

    @Override
    public void initEnd() {
        getList();
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }

    /**
     * E.g. on page 2 a pull-up moves mPager to 3; if that request fails it returns to 2, so the
     * next pull-up asks for 3 again. Refresh failures leave the counter as it is.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        refreshComplete();
        // The failed page is asked for again on the next pull-up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPager--;
        }
    }

    private void refreshComplete() {
        dismissProgress();
        // Ends the pull animation 100 ms later through mHandler, which initBegin creates, rather
        // than at once.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.RefreshLoad;
        mPager = 0;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.MoreLoad;
        mPager++;
        getList();
    }

    private void getList() {
        if (mLoadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }
        // The shop id comes from the launching intent under BUNDLE_KEY_SD_SHOP_ID; the activity
        // itself is the error listener.
        String shopId = getIntent().getStringExtra("BUNDLE_KEY_SD_SHOP_ID");
        HttpService.getBuyRecordsList(shopId, mPager, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                refreshComplete();
                try {
                    // Clearing happens before parsing, so if a first load or refresh fails to
                    // parse, the list ends up empty.
                    if (mLoadDataType == LoadDataType.FirstLoad
                            || mLoadDataType == LoadDataType.RefreshLoad) {
                        mContentList.clear();
                    }
                    Gson gson = new Gson();
                    BuyRecordsBean recordsData = gson.fromJson(response, BuyRecordsBean.class);
                    List<BuyRecordsBean.ListBean> list = recordsData.getList();
                    // A null list or malformed JSON throws and lands in the catch, showing the
                    // same no-data toast as an empty page.
                    if (list.size() > 0) {
                        mContentList.addAll(list);
                    } else {
                        toast("暂无数据");
                    }
                } catch (Exception e) {
                    toast("暂无数据");
                }
                // Runs in every case so the list view matches mContentList, including after a
                // clear.
                mContentAdapter.notifyDataSetChanged();
            }
        }, this);
    }

    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {

        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuyRecordsBean.ListBean bean = (BuyRecordsBean.ListBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, BuyRecordsActivity.this,
                    R.layout.act_record_item_goods);

            // 名字
            ((TextView) holder.getView(R.id.record_tv_name)).setText(bean.getUsername());

            //地区
            String ip = bean.getIp();
            if (StringUtils.isEmpty(ip)) {
                ((TextView) holder.getView(R.id.record_tv_area)).setText("未知地区");
            } else {
                ((TextView) holder.getView(R.id.record_tv_area)).setText(ip);
            }

            //购买次数
            SpannableString ss = new SpannableString(String.format("乐购了%s人次", bean.getGonumber()));
            // The template has a three-character prefix and a two-character suffix, so the colour
            // span covers just the count; e.g. a count of 12 gives a 7-character text and a span
            // from 3 to 5.
            ss.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.app_color)),
                    3,
                    ss.length() - 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            ((TextView) holder.getView(R.id.record_tv_buy)).setText(ss);

            //时间
            String endTimer = bean.getTime().replace(".","");
            // Dots are stripped first; text with a dash is shown as it is, otherwise the remaining
            // digits are read as epoch milliseconds and formatted with mDateFormat.
            if (endTimer.contains("-")) {
                ((TextView) holder.getView(R.id.record_tv_time)).setText(endTimer);
            } else {
                ((TextView) holder.getView(R.id.record_tv_time)).setText(mDateFormat.format(new Date(Long.valueOf(endTimer))));
            }

            // 图片
            ImageView pic = (ImageView) holder.getView(R.id.record_img_icon);
            // The photo URL is a fixed server prefix plus the record's uphoto path.
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s",
                    "http://shop.example/",
                    "statics/uploads/",
                    bean.getUphoto()), pic);
            // The row's bean is stored as the tag so the shared click handler knows which record
            // was tapped.
            pic.setTag(bean);
            pic.setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            BuyRecordsBean.ListBean bean = (BuyRecordsBean.ListBean) v.getTag();
            switch (v.getId()) {
                case R.id.record_img_icon: {
                    Intent intent = new Intent(BuyRecordsActivity.this, UserParticipateActivity.class);
                    // uid is parsed as a Long for the person id; the photo path and name travel
                    // along for the next screen.
                    intent.putExtra("BUNDLE_KEY_PERSON_ID", Long.valueOf(bean.getUid()));
                    intent.putExtra("BUNDLE_KEY_PERSON_ICON_URL", bean.getUphoto());
                    intent.putExtra("BUNDLE_KEY_PERSON_NAEM", bean.getUsername());
                    startWindow(intent);
                    break;
                }
            }
        }
    }
}
