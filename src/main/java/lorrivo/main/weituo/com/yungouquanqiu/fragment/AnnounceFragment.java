/*
 * Shows a two-column list of lottery items: products still waiting for their draw, followed by
 * pages of recently drawn results. initEnd starts a 50 ms CountDownTimer and calls loadNotOpen.
 * Its callback clears the list on a first load or a refresh, requests the newest-open page, and
 * appends the pending items. Each timer tick does two passes. The first switches visible item
 * views between a live countdown and the drawn-result block. The second flags items that enter
 * their final three minutes and starts a pull refresh once a flagged item's end time has passed.
 * The timer, the adapter and both network callbacks share mContentData, mViewMap and mCountDownMap
 * by list position.
 */
package lorrivo.main.weituo.com.yungouquanqiu.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.utils.VolleyUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NewestOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NotOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.FragmentUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.utils.IConstantPool;

/**
 * 功能  最新揭晓
 **/
public class AnnounceFragment extends FragmentUtils implements IConstantPool, PullToRefreshBase.OnRefreshListener2, Response.ErrorListener, Response.Listener<String>, AdapterView.OnItemClickListener {

    private String TAG = AnnounceFragment.class.getSimpleName();
    /**
     * Holds pending items and drawn results in one list, in display order. Grid positions,
     * mViewMap keys and mCountDownMap keys all index into it.
     */
    private List<NewestOpenBean.ListItemsBean> mContentData; //最新揭晓数据
    private GridView mGvNewestOpen;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private NewestOpenAdapter mNewestOpenAdapter;
    /**
     * Zero-based page of drawn results to request. Pull down resets it to 0, pull up increments
     * it, and a failed load-more decrements it.
     */
    private int mPageIndex;
    /**
     * Tells the not-open callback whether to clear the list (FirstLoad or RefreshLoad). Tells
     * onErrorResponse whether to roll back the page index (MoreLoad).
     */
    private LoadDataType mLoadDataType;
    private Handler mHandler;
    /**
     * 3 * 60 * 1000 = 180000 ms. An item shows the digit countdown only when its end time is less
     * than this far away.
     */
    long lottery = 3 * 60 * 1000;//揭晓准备时间
    /**
     * Maps a list position to the item view the adapter last returned for it, so the timer can
     * update digits without rebinding the adapter.
     */
    private HashMap<Integer, View> mViewMap;
    /**
     * Per-position flag, true once the item was seen inside its final three minutes. Cleared on
     * every refresh and whenever the not-open list reloads.
     */
    private HashMap<Integer, Boolean> mCountDownMap;
    private CountDownTimer mCountDownTimer;
    /**
     * Digit views in display order: hour tens and units, minute tens and units, second tens and
     * units. showCountDownTimer fills them from the first six characters of the time string.
     */
    int[] countDownIds = {R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade, R.id.tv_min_unit, R.id.tv_sec_decade,
            R.id.tv_sec_unit};

    {
        mContentData = new ArrayList<>();
        mLoadDataType = LoadDataType.FirstLoad;


        mViewMap = new HashMap<>();
        mCountDownMap = new HashMap<>();
        // A duration of Long.MAX_VALUE with a 50 ms interval makes the timer tick for as long as
        // the view exists. onFinish restarts it if it ever ends.
        mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Skips the whole tick while a refresh is in progress, because the list and the
                // view map are being rebuilt.
                if (mPullToRefreshScrollView.isRefreshing()) return;
                //1.执行倒计时
                for (int i = 0; i < mContentData.size(); i++) {
                    //1.当前item必须可见
                    int firstVis = mGvNewestOpen.getFirstVisiblePosition();
                    int lastVis = mGvNewestOpen.getLastVisiblePosition();
                    // Only positions inside the grid's visible range are updated. Off-screen items
                    // are skipped but are still checked by the second pass.
                    if (i < firstVis || i > lastVis) continue;


                    NewestOpenBean.ListItemsBean bean = mContentData.get(i);
                    if (bean == null) continue;
                    View itemView = mViewMap.get(i);
                    View view = mGvNewestOpen.getChildAt(i);
                    // For position 0, the map entry is replaced by the grid's child at index 0
                    // whenever the two differ.
                    if (i==0&&itemView!=view) {
                        itemView=view;
                        mViewMap.put(i,itemView);
                    }
                    // A missing view stops the first pass for this tick, so later visible
                    // positions are not updated until a following tick.
                    if (itemView == null) break;

                    long currentTimer = System.currentTimeMillis();
                    String q_end_time = bean.getQ_end_time();
                    // End times come in two forms. A string containing '-' is parsed by
                    // mDateFormat into epoch milliseconds. Otherwise every '.' is removed before
                    // parsing as a long, so "12.345" becomes 12345.
                    if (q_end_time.contains("-")) {
                        try {
                            q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    long endTimer = Long.valueOf(q_end_time.replace(".", ""));
                    // A passed end time or a winner code means the draw is over, so the result
                    // block is shown in place of the countdown.
                    if (currentTimer > endTimer || StringUtils.isNotEmpty(bean.getQ_user_code())) {
                        itemView.findViewById(R.id.announce_goods_time_lay).setVisibility(View.GONE);
                        itemView.findViewById(R.id.announce_goods_ann_info).setVisibility(View.VISIBLE);
                        continue;
                    }
                    // Example: an end time 90000 ms away gives now + 180000 > end, so the
                    // countdown shows 90000 ms as formatted by mCountDownFormat. An end time
                    // 200000 ms away keeps the result block.
                    if (currentTimer + lottery > endTimer) {
                        itemView.findViewById(R.id.announce_goods_ann_info).setVisibility(View.GONE);
                        itemView.findViewById(R.id.announce_goods_time_lay).setVisibility(View.VISIBLE);
                        long remaining = endTimer - currentTimer;
                        showCountDownTimer(itemView, mCountDownFormat.format(new Date(remaining)));
                    } else {
                        itemView.findViewById(R.id.announce_goods_time_lay).setVisibility(View.GONE);
                        itemView.findViewById(R.id.announce_goods_ann_info).setVisibility(View.VISIBLE);
                    }
                }
                //2.刷新数据
                for (int i = 0; i < mContentData.size(); i++) {
                    NewestOpenBean.ListItemsBean bean = mContentData.get(i);
                    if (bean == null) continue;
                    long currentTimer = System.currentTimeMillis();
                    String q_end_time = bean.getQ_end_time();
                    if (q_end_time.contains("-")) {
                        try {
                            q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same end-time conversion as in the first pass. It is repeated here because
                    // this pass covers every position, not just visible ones.
                    long endTimer = Long.valueOf(q_end_time.replace(".", ""));

                    // A flag is set the first time an item enters its final three minutes; once
                    // flagged, passing the end time triggers one pull refresh to fetch the drawn
                    // result (the refresh clears the flags). Items already ended or with a winner code when first seen are never
                    // flagged.
                    Boolean countingDown = mCountDownMap.get(i);
                    if (countingDown==null) {
                        if (currentTimer>=endTimer||StringUtils.isNotEmpty(bean.getQ_user_code())) continue;
                        if (currentTimer + lottery > endTimer) {
                            mCountDownMap.put(i, true);
                        }
                    } else {
                        if (currentTimer > endTimer) {
                            Log.e(TAG, "onTick 重新刷新");
                            // Starting the refresh programmatically makes the scroll view call
                            // onPullDownToRefresh. That clears the flags, so the refresh fires
                            // once per expiry.
                            mPullToRefreshScrollView.setRefreshing(true);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Restarts the timer, so ticking continues if the huge duration ever elapses.
                mCountDownTimer.start();
            }
        };
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_announce;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // Created here because refreshComplete posts to it from every network callback, so
        // initBegin must run before any response arrives.
        mHandler = new Handler();
    }

    @Override
    public void initView() {
        getViewTv(R.id.actionbar_tv_name).setText("最新揭晓");
        mGvNewestOpen = getView(R.id.announce_goods_gridview);
        mPullToRefreshScrollView = getView(R.id.announce_goods_scroll);
        // Runs after both views are looked up, because initListView wires listeners and the
        // adapter to them.
        initListView();

    }

    @Override
    public void initEnd() {
        mCountDownTimer.start();
        // Starts the chain of requests: the not-open list first, then the newest-open page
        // requested from its callback.
        loadNotOpen();
    }

    private void initListView() {
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // BOTH enables pull-down to reload from page 0 and pull-up to load the next page.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mGvNewestOpen.setOnItemClickListener(this);
        //显示最新揭晓list数据
        mNewestOpenAdapter = new NewestOpenAdapter(mContentData);
        mGvNewestOpen.setAdapter(mNewestOpenAdapter);
    }

    @Override
    public void resetPagerData() {
        //清除所有缓存数据
        VolleyUtils.clearCacheDir();
        ImageLoaderUtils.clearCacheDir();
        mPullToRefreshScrollView.getRefreshableView().scrollTo(0,0);
        // Puts the scroll view into its refreshing state, which invokes onPullDownToRefresh and
        // reloads from page 0.
        mPullToRefreshScrollView.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        //取消以前加载数据
        VolleyUtils.cancel("http://shop-server.example/?/api/getshop/lottery_shop_json_4_app/1459330560675&test=true&gid=");
        VolleyUtils.cancel("http://shop-server.example/?/mobile/ajax/getLotteryList/0/10/%d");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks, which read mGvNewestOpen and mPullToRefreshScrollView from this view.
        mCountDownTimer.cancel();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //刷新第一页
        mPageIndex = 0;
        mLoadDataType = LoadDataType.RefreshLoad;
        // Flags are cleared at every refresh, so one whose not-open request fails does not start
        // another on the next tick.
        mCountDownMap.clear();
        // A refresh reloads the not-open list first. Its callback then fetches drawn-results page
        // 0.
        loadNotOpen();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //加载更多数据
        mPageIndex++;
        mLoadDataType = LoadDataType.MoreLoad;
        // Load-more skips the not-open request and appends the next drawn-results page to the end
        // of the list.
        loadNewestOpenList();
    }

    /**
     * 功能：未开奖list
     */
    private void loadNotOpen() {
        if (LoadDataType.FirstLoad == mLoadDataType) {
        }
        HttpService.getNotOpenList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a first load or a refresh replaces the list. The flags are cleared together
                // with it, because they are keyed by position.
                if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                    mContentData.clear();
                    mCountDownMap.clear();
                }
                // Requested before this response is parsed. This fragment receives the
                // drawn-results page in onResponse, and errors from either request go to
                // onErrorResponse.
                loadNewestOpenList();
                // An empty body or one carrying the error marker adds no pending items, but the
                // drawn-results request has already been made.
                if (!response.contains("{\"error\":\"-1\"}") && !StringUtils.isEmpty(response)) {
                    try {
                        TypeToken<List<NotOpenBean>> type = new TypeToken<List<NotOpenBean>>() {
                        };
                        Gson gson = new Gson();
                        List<NotOpenBean> list = gson.fromJson(response, type.getType());
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                NotOpenBean bean = list.get(i);
                                // getTimes is treated as seconds until the draw, so 120 gives now
                                // + 120000 ms. It is stored as a digit string that needs no '-' or
                                // '.' handling later.
                                long endTime = System.currentTimeMillis() + bean.getTimes() * 1000L;
                                mContentData.add(new NewestOpenBean.ListItemsBean(bean.getQishu(), bean.getThumb(), bean.getId(), bean.getTitle(), endTime + "", bean.getMoney()));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure is logged and leaves the pending items already added
                        // this pass in the list.
                        Log.e("error", "解析错误 " + e.getLocalizedMessage());
                    }
                }
            }
        }, this);
    }

    /**
     * 功能：加载最新揭晓
     */
    private void loadNewestOpenList() {
        HttpService.getNewestOpenList(mPageIndex, this, this);
    }

    /**
     * 功能：刷新完成
     */
    private void refreshComplete() {
        dismissProgress();
        // Closing the pull indicator is posted 100 ms later instead of called directly.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * 功能：更新最新揭晓列表
     */
    private void updateNewestOpenList(NewestOpenBean bean) {
        List<NewestOpenBean.ListItemsBean> list = bean.getListItems();
        for (int i = 0; i < list.size(); i++) {
            NewestOpenBean.ListItemsBean childBean = list.get(i);
            //判断是否有数据
            if (childBean.getZongrenshu().length() <= 0) {
                toast("没有数据啦");
                break;
            }
            mContentData.add(childBean);
        }
        // Runs even when nothing was appended, so the grid always redraws from the current list.
        mNewestOpenAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        // Called before parsing, so the pull indicator closes even when the body cannot be parsed.
        refreshComplete();
        if (response != null && response.length() >= 0) {
            try {
                Gson gson = new Gson();
                // The whole body maps to one NewestOpenBean. A parse error is logged and leaves
                // the list as it was.
                final NewestOpenBean openBean = gson.fromJson(response, NewestOpenBean.class);
                updateNewestOpenList(openBean);
            } catch (Exception e) {
                Log.e("error", "解析错误 " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by both list requests, so a failure in either one shows this toast and closes the
        // refresh indicator.
        toast("网络链接错误,请重新尝试!");
        refreshComplete();
        // A failed load-more page is asked for again on the next pull up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPageIndex--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's position indexes mContentData directly, covering both pending and drawn
        // items.
        NewestOpenBean.ListItemsBean bean = mContentData.get(position);
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        // The item id is sent as a long, so it must be a decimal number string.
        intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getId()));
        startWindow(intent);
    }

    /**
     * 功能：刷新倒计时
     */
    private void showCountDownTimer(View itemView, String timer) {
        // For input like "00:01:30", the colons are removed to give "000130", and each digit view
        // gets one character: 0,0,0,1,3,0. The string must have at least six characters after
        // removing colons.
        String timerStr = timer.replace(":", "");
        char[] chars = timerStr.toCharArray();
        for (int i = 0; i < countDownIds.length; i++) {
            String t = String.valueOf(chars[i]);
            TextView tv = (TextView) itemView.findViewById(countDownIds[i]);
            tv.setText(t);
        }
    }

    /**
     * Binds each list item to a recycled view_announce_list_item view. It also records the
     * returned view per position in mViewMap for the timer.
     */
    private class NewestOpenAdapter extends CommonAdapter<NewestOpenBean.ListItemsBean> {

        public NewestOpenAdapter(List<NewestOpenBean.ListItemsBean> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewestOpenBean.ListItemsBean bean = mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, getContext(), R.layout.view_announce_list_item);
            ImageView pic = (ImageView) holder.getView(R.id.announce_goods_image);
            // The image address is built by joining the server base, the uploads folder and the
            // item's thumb name.
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop-server.example/", "statics/uploads/", bean.getThumb()), pic);
            //是否有用户code码，如果有显示参与信息
            String userCode = bean.getQ_user_code();
            // No winner code means the draw has not happened, so the countdown layout is shown.
            // The timer then fills in its digits or switches it to the result block.
            if (StringUtils.isEmpty(userCode)) {
                showGoodsTimeLay(holder, bean);
            } else {
                showGoodsInfo(holder, bean);
            }
            // Recorded after binding so the timer updates the same view the grid is displaying for
            // this position.
            mViewMap.put(position, holder.getConvertView());
            return holder.getConvertView();
        }

        private void showGoodsTimeLay(ViewHolder holder, NewestOpenBean.ListItemsBean bean) {
            //倒计时部分可视
            holder.getView(R.id.announce_goods_time_lay).setVisibility(View.VISIBLE);
            holder.getView(R.id.announce_goods_ann_info).setVisibility(View.GONE);
            TextView goodsName = (TextView) holder.getView(R.id.announce_goods_title_time);
            // The title reads "(第<qishu>期)<title>" in the countdown layout. showGoodsInfo writes
            // it to a separate title view in the result layout.
            goodsName.setText(String.format("(第%s期)%s", bean.getQishu(), bean.getTitle()));
        }

        private void showGoodsInfo(ViewHolder holder, NewestOpenBean.ListItemsBean bean) {
            //倒计时部分不可视
            holder.getView(R.id.announce_goods_ann_info).setVisibility(View.VISIBLE);
            holder.getView(R.id.announce_goods_time_lay).setVisibility(View.GONE);
            TextView goodsName = (TextView) holder.getView(R.id.announce_goods_title);
            goodsName.setText(String.format("(第%s期)%s", bean.getQishu(), bean.getTitle()));
            TextView user = (TextView) holder.getView(R.id.announce_goods_user);
            user.setText(String.format("获得者：%s", bean.getQ_user()));
            TextView goods_userBuy = (TextView) holder.getView(R.id.announce_goods_userBuy);
            goods_userBuy.setText(String.format("参与人次：%s", bean.getCanyurenshu()));
            TextView goods_luckyNum = (TextView) holder.getView(R.id.announce_goods_annNum);
            goods_luckyNum.setText(String.format("幸运号码：%s", bean.getQ_user_code()));
            TextView goods_luckyTime = (TextView) holder.getView(R.id.announce_goods_annTime);
            String q_end_time = bean.getQ_end_time();
            if (q_end_time.contains("-")) {
                try {
                    q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Same end-time conversion as the timer uses. The millisecond value is then formatted
            // back through mDateFormat for display as the draw time.
            long endTimer = Long.valueOf(q_end_time.replace(".", ""));
            goods_luckyTime.setText(String.format("揭晓时间：%s", mDateFormat.format(new Date(endTimer))));
        }

    }


}
