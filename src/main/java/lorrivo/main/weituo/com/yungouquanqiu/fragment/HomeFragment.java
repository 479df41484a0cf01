/*
 * Runs the home tab: a banner carousel, a grid of at most four upcoming or newest-announced items
 * with live countdowns, and a paged product grid whose sort order the user picks. initEnd fires
 * the first load and starts a 50 ms timer; later loads come from pull-down (replace from page 1),
 * pull-up (next page, appended) or a sort change. mLoadDataType and mPageIndex are set before each
 * load and read when the content reply arrives, to decide whether to replace or append. The
 * newest-open adapter records row views in mViewMap by position, and the timer reads them to
 * rewrite countdown text. The timer also uses mCountDownMap to trigger a refresh once an item it
 * watched passes its end time.
 */
package lorrivo.main.weituo.com.yungouquanqiu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.adapter.BannerAdapter;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.utils.VolleyUtils;
import com.wt.framework.widget.ChildViewPager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.DiscoverActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.SearchActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NewestOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NotOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexAdBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChild;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.AnimationFragmentUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 首页
 */
public class HomeFragment extends AnimationFragmentUtils implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, Response.ErrorListener {

    /**
     * Direction flag for the price sort button: each click on the low-to-high button flips it, and
     * true selects condition 50 while false selects 60.
     */
    private boolean isUpOrDown;
    private String TAG = HomeFragment.class.getSimpleName();
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private List<TabIndexAdBean.ListItemsEntity> mAdData = new ArrayList<>();
    private List<NewestOpenBean.ListItemsBean> mNewestOpenData = new ArrayList<>();
    private List<TabIndexChildBean> mContentData = new ArrayList<>();
    /**
     * Read by the content response handler: FirstLoad and RefreshLoad clear the product list
     * before the page is added, and MoreLoad appends to it.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    private GridView mGvNewestOpen;
    private NewestOpenAdapter mNewestOpenAdapter;
    /**
     * Page of the product list to request. It resets to 1 on a refresh or a sort change and goes
     * up by one on each pull-up. It does not go back down if that page comes back empty.
     */
    private int mPageIndex = 1;
    /**
     * Sort code sent with the product list request. It starts at 10, and onClick sets 20, 30, 40,
     * 50 or 60 for the sort buttons.
     */
    private int mCondition = 10;

    private GridView mGvContent;
    private ContentAdapter mContentAdapter;
    private BannerAdapter mBannerAdapter;
    private LinearLayout mHomeHeader;
    /**
     * Header height, read again on every scroll event. Until the first scroll it is 0, so
     * updateOrder and the content response would scroll to the top.
     */
    private int mHeaderHeight;
    /**
     * Second copy of the sort bar, shown only while the page is scrolled past the header. Its
     * buttons get the same listener as the inline bar, so both copies must be kept in step.
     */
    private LinearLayout mGoodsLayoutTop2;
    private LinearLayout mTotalReg;
    /**
     * Created in initBegin from MainActivity's static instance. The add-to-cart button hands it
     * the tapped item.
     */
    ActiveUtils mUtils;
    /**
     * Countdown window: 3 * 60 * 1000 = 180000 ms. An item shows a running countdown only when it
     * ends less than this far in the future.
     */
    long lottery = 3 * 60 * 1000;//揭晓时间=3分钟

    @Override
    public void onResume() {
        super.onResume();
        // The banner adapter exists only once the first banner reply has arrived with data, so the
        // null check covers a resume before then.
        if (mBannerAdapter != null)
            mBannerAdapter.startTurning();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdapter != null)
            mBannerAdapter.stopTurning();
    }

    /**
     * Maps a newest-open grid position to the row view the adapter last returned for it, so the
     * timer can write countdown text straight into the visible row.
     */
    private HashMap<Integer, View> mViewMap = new HashMap<>();

    /**
     * Per-position flag set by the timer once an item enters its final countdown window. Only
     * flagged positions can trigger an automatic refresh when their end time passes.
     */
    private HashMap<Integer, Boolean> mCountDownMap = new HashMap<>();

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initBegin() {
        // The view handed to initAnimation is looked up in the host activity's layout, not this
        // fragment's, so the host must contain that view.
        mUtils = new ActiveUtils(MainActivity.getInstance());
        //初始化动画
        initAnimation(getActivity().findViewById(R.id.iv_main_btn4));
    }

    @Override
    public void initView() {
        //下拉成员注册
        mTotalReg = getView(R.id.ll_total_reg);

        mHomeHeader = getView(R.id.ll_home_header);
        mPullToRefreshScrollView = getView(R.id.home_scrollView);
        mGoodsLayoutTop2 = getView(R.id.home_goods_class_layout_top2);

        mGvNewestOpen = getView(R.id.home_annou_goods_gridview);
        mGvContent = getView(R.id.home_goods_list);

        // BOTH mode lets pull-down refresh from page 1 and pull-up load the next page.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // Shows the second sort bar and its divider once scrollY is past the header height, and
        // hides them again above it. INVISIBLE rather than GONE keeps the layout from shifting.
        mPullToRefreshScrollView.getRefreshableView().setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void OnScrollChange(View view, int scrollY) {
                mHeaderHeight = mHomeHeader.getHeight();
                if (scrollY > mHeaderHeight) {
                    mGoodsLayoutTop2.setVisibility(View.VISIBLE);
                    getView(R.id.home_goods_class_layout_line2).setVisibility(View.VISIBLE);
                } else {
                    mGoodsLayoutTop2.setVisibility(View.INVISIBLE);
                    getView(R.id.home_goods_class_layout_line2).setVisibility(View.INVISIBLE);
                }
            }
        });

        mNewestOpenAdapter = new NewestOpenAdapter(mNewestOpenData);
        mGvNewestOpen.setAdapter(mNewestOpenAdapter);

        mGvNewestOpen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNewestOpenData directly. That works because the adapter
                // shows its first four entries in order.
                NewestOpenBean.ListItemsBean listItemsEntity = mNewestOpenData.get(position);
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(listItemsEntity.getId()));
                startWindow(intent);
            }
        });

        // Both adapters wrap the fragment's own lists, so later code changes those lists in place
        // and calls notifyDataSetChanged instead of replacing the adapters.
        mContentAdapter = new ContentAdapter(mContentData);
        mGvContent.setAdapter(mContentAdapter);
    }

    @Override
    public void initListener() {
        getView(R.id.iv_search).setOnClickListener(this);

        //直购商城
        getView(R.id.home_zhigou).setOnClickListener(this);
        //十元专区
        getView(R.id.home_shiyuan).setOnClickListener(this);
        //限购专区
        getView(R.id.home_xiangou).setOnClickListener(this);

        //发现
        getView(R.id.home_discover).setOnClickListener(this);
        //立即充值
        getView(R.id.home_recharge).setOnClickListener(this);

        // Each sort button exists twice, once in the inline bar and once in mGoodsLayoutTop2.
        // These five lookups go through the fragment view; the next five search only inside the
        // second bar.
        getView(R.id.home_goods_order_announce_time).setOnClickListener(this);
        getView(R.id.home_goods_order_favorate).setOnClickListener(this);
        getView(R.id.home_goods_order_sale_time).setOnClickListener(this);
        getView(R.id.home_goods_order_value_low2high).setOnClickListener(this);
        getView(R.id.home_goods_order_value_high2low).setOnClickListener(this);

        mGoodsLayoutTop2.findViewById(R.id.home_goods_order_announce_time).setOnClickListener(this);
        mGoodsLayoutTop2.findViewById(R.id.home_goods_order_favorate).setOnClickListener(this);
        mGoodsLayoutTop2.findViewById(R.id.home_goods_order_sale_time).setOnClickListener(this);
        mGoodsLayoutTop2.findViewById(R.id.home_goods_order_value_low2high).setOnClickListener(this);
        mGoodsLayoutTop2.findViewById(R.id.home_goods_order_value_high2low).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        //第一次进入的时候，需要更新数据，能够下来并没有执行onRefresh方法
        loadData();
        //开启定时器
        mCountDownTimer.start();
    }

    @Override
    public void resetPagerData() {
        // Clears the network and image caches before starting a pull-down refresh, so the reload
        // fetches fresh responses and pictures.
        VolleyUtils.clearCacheDir();
        ImageLoaderUtils.clearPicCache();
        // Shows the pull-down indicator, which starts the refresh path instead of calling loadData
        // directly.
        mPullToRefreshScrollView.setPullDownToRefreshing(true);
    }

    @Override
    public void updatePagerData(Intent data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search://搜索
                startWindow(SearchActivity.class);
                break;
            //直购
            case R.id.home_zhigou:
                skipAllWindow("直购商城");
                break;
            //十元专区
            case R.id.home_shiyuan:
                skipAllWindow("十元专区");
                break;
            //限购专区
            case R.id.home_xiangou:
                skipAllWindow("限购专区");
                break;
            //发现
            case R.id.home_discover:
                startWindow(DiscoverActivity.class);
                break;
            //立即充值
            case R.id.home_recharge:
                // A missing stored user, or one without user info, counts as logged out.
                LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                if (loginData == null || loginData.getUserInfo() == null) {
                    //还未登录，需要进入登录界面
                    toast("请先登录");
                    startWindow(LoginActivity.class);
                    //并且跳转到首页
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity mct = (MainActivity) getActivity();
                            mct.mViewPager.setCurrentItem(0);
                        }
                    }, 100);
                } else {
                    //已经登录
                    startWindow(RechargeActivity.class);
                }
                break;
            //最新发布
            case R.id.home_goods_order_announce_time:
                // The non-price sorts reset the price arrow in both sort bars to its neutral
                // image.
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                ((ImageView) getView(R.id.home_goods_class_layout_top2).findViewById(R.id.iv_show_price)).setImageResource(R.drawable.up_down);
                mCondition = 30;
                updateOrder(0);
                break;
            //人气
            case R.id.home_goods_order_favorate:
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                ((ImageView) getView(R.id.home_goods_class_layout_top2).findViewById(R.id.iv_show_price)).setImageResource(R.drawable.up_down);
                mCondition = 20;
                updateOrder(1);
                break;
            //最新揭晓
            case R.id.home_goods_order_sale_time:
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                ((ImageView) getView(R.id.home_goods_class_layout_top2).findViewById(R.id.iv_show_price)).setImageResource(R.drawable.up_down);
                mCondition = 40;
                updateOrder(2);
                break;
            //从低到高
            case R.id.home_goods_order_value_low2high:
                // Trace: the first click sets the flag true, shows the up arrow and sorts with 50
                // on tab 3. The next click sets it false, shows the down arrow and sorts with 60,
                // with updateOrder highlighting tab 4 and then changeOrdersTab moving the
                // highlight back to tab 3.
                isUpOrDown = !isUpOrDown;
                if (isUpOrDown) {
                    getViewIv(R.id.iv_show_price).setImageResource(R.drawable.home_up);
                    ((ImageView) getView(R.id.home_goods_class_layout_top2).findViewById(R.id.iv_show_price)).setImageResource(R.drawable.home_up);
                    mCondition = 50;
                    updateOrder(3);
                } else {
                    getViewIv(R.id.iv_show_price).setImageResource(R.drawable.home_down);
                    ((ImageView) getView(R.id.home_goods_class_layout_top2).findViewById(R.id.iv_show_price)).setImageResource(R.drawable.home_down);
                    mCondition = 60;
                    updateOrder(4);
                    changeOrdersTab(3);
                }
                break;
            //从高到低
            case R.id.home_goods_order_value_high2low:
                // The high-to-low button sends 60 and highlights tab 4 without changing isUpOrDown
                // or the arrow images.
                mCondition = 60;
                updateOrder(4);
                break;
        }
    }

    /**
     * A change of sort order is treated as a first load so that the list is replaced, from page 1.
     */
    private void updateOrder(int position) {
        //更新数据的时候，改变条件改为首次加载，否则视为继续加载
        mLoadDataType = LoadDataType.FirstLoad;
        // Page 1, together with FirstLoad, makes the content reply clear the old list instead of
        // appending to it.
        mPageIndex = 1;
        changeOrdersTab(position);
        getContentList();
        // If the second sort bar is showing, the view is scrolled to the header height so the new
        // list starts just under that bar.
        if (mGoodsLayoutTop2.getVisibility() == View.VISIBLE) {
            mPullToRefreshScrollView.getRefreshableView().scrollToY(mHeaderHeight);
        }
    }


    /**
     * Ticks every 50 ms with a duration of Long.MAX_VALUE, and onFinish starts it again, so it
     * runs until onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Skips the whole tick while a refresh is running, because the lists may be half
            // cleared. This also stops the refresh check below from firing again mid-refresh.
            if (mPullToRefreshScrollView.isRefreshing())//刷新的时候不访问
                return;
            for (int i = 0; i < mNewestOpenData.size(); i++) {
                // Only positions the grid currently shows are updated. Rows outside the first and
                // last visible positions have no view to write into.
                int firstVisiblePosition = mGvNewestOpen.getFirstVisiblePosition();
                int lastVisiblePosition = mGvNewestOpen.getLastVisiblePosition();
                if (i < firstVisiblePosition || i > lastVisiblePosition) {//过滤不显示的实体
                    continue;
                }
                NewestOpenBean.ListItemsBean itemsBean = mNewestOpenData.get(i);
                if (itemsBean == null) {
                    continue;
                }
                // The row for position 0 is taken from the grid's first child when it differs from
                // the recorded one, which keeps it current when the grid reuses views. If no row
                // view is known for a position, the rest of the tick's text updates are dropped.
                View itemView = mViewMap.get(i);
                View child = mGvNewestOpen.getChildAt(i);
                if (i == 0 && itemView != child) {
                    itemView = child;
                    mViewMap.put(i, child);
                }
                if (itemView == null)
                    break;

                long current = System.currentTimeMillis();
                String q_end_time = itemsBean.getQ_end_time();

                // End times come in two forms: a date string containing '-', which mDateFormat
                // turns into epoch milliseconds, or a number string. Any '.' is then removed
                // before Long.valueOf reads it.
                if (q_end_time.contains("-")) {
                    try {
                        q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                q_end_time = q_end_time.replace(".", "");
                long noticeTimer = Long.valueOf(q_end_time);
                // Three cases. If the item has not ended and has no winning code, it shows a
                // countdown or "calculating". Otherwise it shows the winner's name from getQ_user.
                if (current <= noticeTimer //未到开奖期
                        && !StringUtils.isNotEmpty(itemsBean.getQ_user_code()) //开奖才有
                        ) {
                    // Trace: with 90000 ms left, current + 180000 is past the end, so the text
                    // shows the 90000 ms formatted by mCountDownFormat. With 300000 ms left, it
                    // shows "正在计算..." instead.
                    if ((current + lottery) > noticeTimer) {//到达开奖时间并有开奖时间才更新,勿随意更改开始判断条件
                        long noticeDate = noticeTimer - current;
                        ((TextView)itemView.findViewById(R.id.tv_timer)).setText(String.format("揭晓倒计时:\n%s", mCountDownFormat.format(new Date(noticeDate))));
                    } else {
                        ((TextView)itemView.findViewById(R.id.tv_timer)).setText("正在计算...");
                    }
                } else {
                    ((TextView)itemView.findViewById(R.id.tv_timer)).setText(String.format("幸运玩家:\n%s", itemsBean.getQ_user()));
                }
            }

            //验证定时器启动--loop
            for (int i = 0; i < mNewestOpenData.size(); i++) {
                NewestOpenBean.ListItemsBean itemsBean = mNewestOpenData.get(i);
                if (itemsBean == null)
                    continue;
                long current = System.currentTimeMillis();
                String q_end_time = itemsBean.getQ_end_time();
                if (q_end_time.contains("-")) {
                    try {
                        q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                long noticeTimer = Long.valueOf(q_end_time.replace(".", ""));

                // Two steps per position. The first time an unfinished, codeless item is seen
                // inside the 180000 ms window, its position is flagged. On a later tick, once the
                // current time has passed that flagged item's end time, the pull view is put into
                // its refreshing state to reload the lists. An item first seen outside the window
                // is not flagged and never triggers a refresh.
                Boolean countingDown = mCountDownMap.get(i);
                if (countingDown == null) {
                    if (current < noticeTimer && StringUtils.isEmpty(itemsBean.getQ_user_code()) && (current + lottery) > noticeTimer) {
                        mCountDownMap.put(i, true);
                    }
                } else {
                    // This branch fires on every tick after the end time until the map is cleared.
                    // The isRefreshing guard at the top of onTick, plus the map being cleared in
                    // onPullDownToRefresh and loadNotOpen, stop repeated refreshes.
                    if (current > noticeTimer) {
                        Log.e(TAG, "onTick 重新刷新");
                        //重新刷新数据
                        mPullToRefreshScrollView.setRefreshing(true);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Restarting on finish keeps the timer going past its Long.MAX_VALUE duration.
            mCountDownTimer.start();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消定时器
        mCountDownTimer.cancel();

        // Cancels pending requests for the slide, lottery and product list endpoints by their
        // URLs, so replies do not reach this fragment after it is destroyed.
        VolleyUtils.cancel("http://shop.example/?/mobile/ajax/slides");
        VolleyUtils.cancel("http://shop.example/?/api/getshop/lottery_shop_json_4_app/1459330560675&test=true&gid=");
        VolleyUtils.cancel("http://shop.example/?/mobile/mobile/glistajax/%d/%d/%d");
    }

    private void skipAllWindow(String channelName) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Opens MainActivity again with tab 1 and the chosen channel name as extras. What that tab
        // does with the name is up to MainActivity.
        intent.putExtra("BUNDLE_KEY_HOME_TAB_ID", 1);
        intent.putExtra("BROAD_KEY_ALL_Channel_Name", channelName);
        startActivity(intent);
    }

    private void loadData() {
        //得到轮播图的资料
        getBannerData();
        //获取今日总注册数量
        initTotalReg();
        //获取即将揭晓
        loadNotOpen();
        // The four requests are sent at once and answer in any order. The banner, newest-open and
        // content replies each call refreshComplete, and so does an error on any of them.
        getContentList();
    }

    private void initTotalReg() {
        //现在时间--为后面下拉成员显示帮助
        String currentTimer = String.valueOf(System.currentTimeMillis() / (10 * 1000));
        // Shows the digits of the current time in 10-second units, minus the first three digits.
        // Example: 1234567890123 ms / 10000 = 123456789, which gives "456789" and so six digit
        // views.
        String total = currentTimer.substring(3, currentTimer.length());
        // Old digit views are removed first, so each load rebuilds the row instead of adding to
        // it.
        mTotalReg.removeAllViews();
        for (int i = 0; i < total.length(); i++) {
            String number = String.valueOf(total.charAt(i));
            View numberView = View.inflate(getContext(), R.layout.view_home_magic_item, null);
            ((TextView)numberView.findViewById(R.id.tv_number)).setText(number);
            mTotalReg.addView(numberView);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mLoadDataType = LoadDataType.RefreshLoad;
        mPageIndex = 1;
        // Flags are cleared at every refresh, so one whose not-open request fails or answers late
        // does not start another on the next tick.
        mCountDownMap.clear();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // On pull-up the banner and not-open lists are fetched again as well. Only the product
        // list uses mPageIndex, and only it appends.
        System.gc();
        mLoadDataType = LoadDataType.MoreLoad;
        mPageIndex++;
        loadData();
    }

    private void refreshComplete() {
        dismissProgress();
        // Each reply calls this, so several delayed onRefreshComplete posts can run. The 100 ms
        // delay lets the list update before the indicator closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }, 100);
    }


    /**
     * 显示广告页
     */
    private void initBanner() {
        final ChildViewPager viewPager = getView(R.id.home_tabPager);
        // A new BannerAdapter is built on each banner update, with the current ad count.
        // downloadPicUrl reads the image source for a page from mAdData.
        mBannerAdapter = new BannerAdapter(getChildFragmentManager(), getContext(), mAdData.size(), viewPager, getView(R.id.home_tabiv), ImageView.ScaleType.FIT_XY) {
            @Override
            public String downloadPicUrl(int index) {
                TabIndexAdBean.ListItemsEntity entity = mAdData.get(index);
                return entity.getSrc();
            }
        };

        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The pager's item index is taken modulo the ad count to find the ad. Example: 3
                // ads and current item 7 give index 1.
                int index = viewPager.getCurrentItem() % mAdData.size();
                TabIndexAdBean.ListItemsEntity listItemsEntity = mAdData.get(index);

                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(listItemsEntity.getShop_id()));
                startWindow(intent);
            }
        });
        viewPager.setAdapter(mBannerAdapter);
    }

    /**
     * 获取最新的广告位
     */
    public void getBannerData() {
        if (mLoadDataType == LoadDataType.FirstLoad) {
        }
        sendBannerData();
    }

    /**
     * 发送获取广告位信息的请求
     */
    private void sendBannerData() {
        HttpService.getSlidesList(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The indicator is closed before parsing, so a reply that fails to parse still
                // ends the refresh.
                refreshComplete();
                List<TabIndexAdBean.ListItemsEntity> listItems;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        listItems = new Gson().fromJson(response, TabIndexAdBean.class).getListItems();
                        int count = listItems != null ? listItems.size() : 0;
                        // Only a non-empty list replaces the banner. An empty or unparsable reply
                        // leaves the previous ads and adapter in place.
                        if (count > 0) {
                            updateBanner(listItems);
                        }
                    }
                } catch (Exception e) {
                    Log.e("error", "解析错误 " + e.getLocalizedMessage());
                }
            }
        }, this);
    }

    /**
     * 更新banner的数据
     */
    private void updateBanner(List<TabIndexAdBean.ListItemsEntity> data) {
        if (data != null && data.size() > 0) {
            mAdData.clear();
            mAdData.addAll(data);
            // initBanner runs only after mAdData holds the new ads, because the adapter is sized
            // from mAdData.size().
            initBanner();
        }
    }

    private void loadNotOpen() {
        if (LoadDataType.FirstLoad == mLoadDataType) {
        }
        HttpService.getNotOpenList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The newest-open list and the countdown flags are cleared together, on a pull up
                // too, since every load asks for the whole list again. Countdown keys are list
                // positions, so stale flags would point at the wrong items after a reload.
                mNewestOpenData.clear();
                mCountDownMap.clear();

                // The newest-open request is sent from here, after the clear. Volley delivers
                // replies on the main thread, so this handler finishes adding the not-open items
                // before that reply can append behind them.
                getNewestOpenList();

                // A reply holding the error marker, or an empty one, leaves the list empty apart
                // from what the newest-open reply adds.
                if (response.contains("{\"error\":\"-1\"}") || StringUtils.isEmpty(response)) {//没有数据
                    return;
                }

                try {
                    TypeToken<List<NotOpenBean>> type = new TypeToken<List<NotOpenBean>>() {
                    };

                    List<NotOpenBean> notOpenList = new Gson().fromJson(response, type.getType());

                    if (notOpenList.size() > 0) {
                        for (int i = 0; i < notOpenList.size(); i++) {
                            NotOpenBean bean = notOpenList.get(i);

                            // The server gives seconds remaining, turned into an absolute end time
                            // in milliseconds. Example: times 90 gives now + 90000, which the
                            // timer later shows as a countdown.
                            long endTime = System.currentTimeMillis() + bean.getTimes() * 1000L;//后台只返回了剩余时间
                            mNewestOpenData.add(new NewestOpenBean.ListItemsBean(
                                    bean.getQishu()
                                    , bean.getThumb()
                                    , bean.getId()
                                    , bean.getTitle()
                                    , endTime + ""
                                    , bean.getMoney()));
                        }
                    }
                } catch (Exception e) {
                    Log.e("error", "解析错误 " + e.getLocalizedMessage());
                }
            }
        }, this);
    }

    private void getNewestOpenList() {
        sendNewestOpenList();
    }

    /**
     * 获取最新揭晓的数据
     */
    private void sendNewestOpenList() {
        HttpService.getNewestOpenList(0, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                refreshComplete();
                NewestOpenBean openBean;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        openBean = new Gson().fromJson(response, NewestOpenBean.class);
                        updateNewestOpenList(openBean);
                    }
                } catch (Exception e) {
                    Log.e("error", "解析错误 " + e.getLocalizedMessage());
                }
            }
        }, this);
    }

    private void updateNewestOpenList(NewestOpenBean bean) {
        // Appends newest-announced items after any not-open ones and stops once the list holds
        // more than three. Example: 2 not-open items plus 5 new ones gives 4. With 5 not-open
        // items, one more is still added before the size check.
        List<NewestOpenBean.ListItemsBean> listItems = bean.getListItems();
        if (listItems != null && listItems.size() > 0) {
            for (int i = 0; i < listItems.size(); i++) {
                NewestOpenBean.ListItemsBean entity = listItems.get(i);
                mNewestOpenData.add(entity);
                if (mNewestOpenData.size() > 3) {//最多显示4个
                    break;
                }
            }
            mNewestOpenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取首页的列表数据
     */
    private void getContentList() {
        if (mLoadDataType == LoadDataType.FirstLoad) {
        }
        sendContentList();
    }

    private void sendContentList() {
        // Category 0L, the current sort code and the current page are read when the request is
        // sent. The reply handler reads mLoadDataType when it arrives, and a later load may have
        // changed it by then.
        HttpService.getTypeList(0L, mCondition, mPageIndex, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("", "contenList==" + response);
                refreshComplete();

                List<TabIndexChildBean> parseList;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        // For a first load or refresh, the grid is emptied as soon as any
                        // non-empty reply arrives, even if parsing then fails. The scroll keeps
                        // the top of the new list under the second sort bar when that bar is
                        // visible.
                        if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                            mContentData.clear();
                            mContentAdapter.notifyDataSetChanged();
                            if (mGoodsLayoutTop2.getVisibility() == View.VISIBLE) {
                                mPullToRefreshScrollView.getRefreshableView().scrollToY(mHeaderHeight);
                            }
                        }


                        TypeToken<List<TabIndexChild>> type = new TypeToken<List<TabIndexChild>>() {
                        };

                        // The reply is a bare JSON array of products. Each entry becomes a
                        // TabIndexChildBean before it reaches the adapter.
                        List<TabIndexChild> childList = new Gson().fromJson(response, type.getType());

                        parseList = parseShowContent(childList);

                        updateContentList(parseList);

                    }
                } catch (Exception e) {
                    Log.e("error", "解析错误 " + e.getLocalizedMessage() + "\nmsg:" + e.getMessage());
                }
            }
        }, this);
    }

    private List<TabIndexChildBean> parseShowContent(List<TabIndexChild> contentList) {
        List<TabIndexChildBean> dataList = new ArrayList<>();
        // Copies each parsed product field for field into the bean type the adapter reads. An
        // empty list gives an empty result.
        for (int i = 0; i < contentList.size(); i++) {
            TabIndexChild tabIndexChild = contentList.get(i);

            TabIndexChildBean bean = new TabIndexChildBean(tabIndexChild.getId()
                    , tabIndexChild.getSid()
                    , tabIndexChild.getTitle()
                    , tabIndexChild.getMoney()
                    , tabIndexChild.getZmoney()
                    , tabIndexChild.getZhigou()
                    , tabIndexChild.getYunjiage()
                    , tabIndexChild.getZongrenshu()
                    , tabIndexChild.getCanyurenshu()
                    , tabIndexChild.getShenyurenshu()
                    , tabIndexChild.getQishu()
                    , tabIndexChild.getThumb()
                    , tabIndexChild.getPos()
                    , tabIndexChild.getRenqi()
                    , tabIndexChild.getTime()
                    , tabIndexChild.getQ_user()
                    , tabIndexChild.getQ_user_code()
                    , tabIndexChild.getQ_uid_a()
                    , tabIndexChild.getQ_content()
                    , tabIndexChild.getQ_counttime()
                    , tabIndexChild.getQ_end_time()
                    , tabIndexChild.getQ_showtime()
                    , tabIndexChild.getNewpos()
                    , tabIndexChild.getPosthumb()
                    , tabIndexChild.getQuyu()
                    , tabIndexChild.getPage()
                    , tabIndexChild.getSum()
                    , tabIndexChild.getPicarr()
                    , tabIndexChild.getCateid());

            dataList.add(bean);
        }
        return dataList;
    }

    private void updateContentList(List<TabIndexChildBean> data) {
        if (data != null && data.size() > 0) {
            // An empty page changes nothing, so a pull-up past the last page keeps the current
            // list.
            if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                mContentData.clear();
            }
            mContentData.addAll(data);
            mContentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Shared error listener for every request sent here. It only ends the refresh indicator
        // and leaves the shown data unchanged.
        refreshComplete();
    }

    private class NewestOpenAdapter extends CommonAdapter {

        public NewestOpenAdapter(List data) {
            super(data);
        }

        @Override
        public int getCount() {
            // Caps the grid at four cells, even when mNewestOpenData holds more.
            int count = mData.size();
            return count > 4 ? 4 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NewestOpenBean.ListItemsBean bean = (NewestOpenBean.ListItemsBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, getContext(), R.layout.list_newestopen_item);

            // The title has "&nbsp;" removed and is shown as "(第N期)title", with the period number
            // from getQishu.
            String title = bean.getTitle().replace("&nbsp;", "");

            ((TextView)holder.getView(R.id.tv_title)).setText(String.format("(第%s期)%s", bean.getQishu(), title));
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()), (ImageView) holder.getView(R.id.iv_content));

            // Records this row view for the countdown timer. A recycled view is stored under the
            // position it now shows.
            mViewMap.put(position, holder.getConvertView());
            return holder.getConvertView();
        }
    }

    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {

        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TabIndexChildBean bean = (TabIndexChildBean) mData.get(position);
            final ViewHolder holder = ViewHolder.get(convertView, getContext(), R.layout.view_goods_item);

            // Two cateid string values choose a badge drawable. Any other value hides the badge
            // but keeps its space.
            if ("119".equals(bean.getCateid())) {
                ((ImageView)holder.getView(R.id.index_category_iamge)).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.index_category_iamge)).setImageResource(R.drawable.ten_money);
            } else if ("120".equals(bean.getCateid())) {
                ((ImageView)holder.getView(R.id.index_category_iamge)).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.index_category_iamge)).setImageResource(R.drawable.limit_image);
            } else {
                ((ImageView)holder.getView(R.id.index_category_iamge)).setVisibility(View.INVISIBLE);
            }

            String title = bean.getTitle().replace("&nbsp;", "");
            ((TextView)holder.getView(R.id.home_class_goods_text1)).setText(String.format("(第%s期)%s", bean.getQishu(), title));
            // Progress is joined count over total count. Example: 30 of 120 gives 0.25, shown as
            // "开奖进度25%" with the bar at 25. A total of zero divides to Infinity or NaN, which the
            // int casts turn into Integer.MAX_VALUE or 0.
            double percent = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
            ((TextView)holder.getView(R.id.home_class_goods_text2)).setText(String.format("开奖进度%d", ((int) (100 * percent))) + "%");
            ((ProgressBar)holder.getView(R.id.home_class_goods_progress)).setProgress((int) (percent * 100));
            ((TextView)holder.getView(R.id.home_class_goods_text3)).setText(String.format("剩余 : %s", bean.getShenyurenshu()));

            ImageView homeClassGoodsImage = (ImageView)holder.getView(R.id.home_class_goods_image);
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()), homeClassGoodsImage);
            // The image and title carry the bean as their tag, so the adapter's shared onClick can
            // find the product without knowing the position.
            homeClassGoodsImage.setTag(bean);
            homeClassGoodsImage.setOnClickListener(this);

            holder.getView(R.id.home_class_goods_text1).setTag(bean);
            holder.getView(R.id.home_class_goods_text1).setOnClickListener(this);

            holder.getView(R.id.home_class_goods_addCart).setTag(bean);
            holder.getView(R.id.home_class_goods_addCart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is read again on each click. A recycled row therefore acts on the
                    // bean it shows now, not the one shown when the listener was first set.
                    TabIndexChildBean bean = (TabIndexChildBean) view.getTag();
                    if (bean != null) {
                        //callback
                        mUtils.insert(bean);
                        //animation
                        int[] start_location = new int[2];
                        // The animation starts from the product image's position in the window and
                        // uses its current drawable. That is the picture shown when the click
                        // happens.
                        ImageView home_class_goods_image = (ImageView)holder.getView(R.id.home_class_goods_image);
                        home_class_goods_image.getLocationInWindow(start_location);// 获取商品的起始位置

                        Drawable drawable = home_class_goods_image.getDrawable();// 获取商品图片
                        doAnim(drawable, start_location);// 开始执行动画


                    }
                }
            });

            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            // Image and title clicks open the product detail screen with getIds() converted to a
            // long. Other ids fall through without doing anything.
            TabIndexChildBean bean = (TabIndexChildBean) v.getTag();
            switch (v.getId()) {
                case R.id.home_class_goods_image:
                case R.id.home_class_goods_text1:
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getIds()));
                    startWindow(intent);
                    break;
            }
        }
    }
}
