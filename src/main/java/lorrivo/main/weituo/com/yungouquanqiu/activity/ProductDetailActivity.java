/*
 * Shows one product period's details and keeps them current. The id comes from the starting
 * intent. The first fetch and each pull-to-refresh ask HttpService for the details, with this
 * activity as both success and error listener. onResponse parses the JSON array, keeps its first
 * element in mProductDetailBean and fills the views from it. A 50 ms CountDownTimer, started only
 * within the three minutes before the end time, shows the remaining time and fetches again once
 * that time has passed. Clicks read the same bean to add it to the cart held by ActiveUtils or to
 * open other screens for this id.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wt.framework.adapter.BannerAdapter;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.ChildViewPager;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ProductDetailBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.AnimationActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.YGCodeDialog;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends AnimationActivityUtils implements PullToRefreshBase.OnRefreshListener, com.android.volley.Response.ErrorListener, Response.Listener<String> {

    private String TAG = ProductDetailActivity.class.getSimpleName();
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * FirstLoad until the first fetch; getProductDetails then switches it to RefreshLoad, so only
     * that first request shows the progress dialog.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    private BannerAdapter mBannerAdapter;
    /**
     * Null until the first response parses, and replaced by each later successful one; the click
     * handlers check it before use.
     */
    private ProductDetailBean mProductDetailBean;

    private TextView mTvDetailTitle;
    private TextView mTvDetailTotal;
    private TextView mTvDetailRemain;
    private ProgressBar mProgressBar;
    /**
     * Id sent with each fetch; 0 when the intent lacks the extra, and overwritten by the id of
     * each parsed response.
     */
    private long mShoppingID;
    ActiveUtils mUtils;

    /**
     * Used only to post the delayed refetch from the countdown timer.
     */
    private Handler mHandler;

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // No progress dialog appears here, because the first load has already switched the load
        // type.
        getProductDetails();
    }

    @Override
    public int getContentView() {

        return R.layout.activity_product_detail;
    }

    @Override
    public void initBegin() {
        // Holds the cart items that addGoodsCart inserts and updateCartNumber counts.
        mUtils = new ActiveUtils(this);
        mHandler = new Handler();

        //动画购物车
        initAnimation(getView(R.id.goods_detail_open_buyCart));

    }

    @Override
    public void initView() {

        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);

        getView(R.id.actionbar_btn_right).setBackgroundResource(R.drawable.home_icon);
        getView(R.id.actionbar_btn_right).setVisibility(View.VISIBLE);

        getViewTv(R.id.actionbar_tv_name).setText("商品详情");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        mPullToRefreshScrollView = getView(R.id.goods_detail_scrollview);

        mTvDetailTitle = getView(R.id.goods_detail_title);
        mTvDetailTotal = getView(R.id.goods_detail_total);
        mTvDetailRemain = getView(R.id.goods_detail_remain);
        mProgressBar = getView(R.id.goods_detail_progress);

        mShoppingID = getIntent().getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0);

    }

    @Override
    public void initListener() {

        // Each of these views routes to onClick below.
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.actionbar_btn_right).setOnClickListener(this);
        getView(R.id.goods_detail_buy_cart).setOnClickListener(this);
        getView(R.id.goods_detail_buy_rightnow).setOnClickListener(this);
        getView(R.id.goods_detail_going_but).setOnClickListener(this);
        getView(R.id.goods_detail_open_buyCart).setOnClickListener(this);
        getView(R.id.goods_detail_announced_calc).setOnClickListener(this);
        getView(R.id.goods_detail_menu_pic_detail).setOnClickListener(this);
        getView(R.id.goods_detail_menu_share_order).setOnClickListener(this);
        getView(R.id.goods_detail_menu_all).setOnClickListener(this);
        getView(R.id.goods_detail_menu_old_stage).setOnClickListener(this);
        getView(R.id.goods_detail_participate_list_more).setOnClickListener(this);
        mPullToRefreshScrollView.setOnRefreshListener(this);

    }

    @Override
    public void initEnd() {
        // First fetch; the views stay empty until onResponse fills them.
        getProductDetails();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.goods_detail_buy_rightnow:
                // Adds the item and then opens the cart tab, so "buy now" is the same as adding to
                // the cart and going to checkout. It and the entries below that read the details
                // do nothing until they have loaded.
                if (mProductDetailBean == null) break;
                addGoodsCart();
                returnGoodsCart();
                break;
            case R.id.goods_detail_open_buyCart:
                returnGoodsCart();
                break;
            case R.id.goods_detail_buy_cart:
                if (mProductDetailBean == null) break;
                addGoodsCart();
                break;
            case R.id.goods_detail_going_but:
                intent = new Intent(this, ProductDetailActivity.class);
                // Opens the same screen for the next period's id. The area shows only once the details
                // have loaded, but also in the final countdown, before there is a next period.
                if (StringUtils.isEmpty(mProductDetailBean.getNextQishu())) break;
                intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(mProductDetailBean.getNextQishu()));
                startWindow(intent);
                windowRightOut();
                break;
            case R.id.goods_detail_announced_calc:
                if (mProductDetailBean == null) break;
                // Both web pages take the product id in their URL; nomenu is 1 here and 0 for the
                // picture page.
                startWeb("计算结果", String.format("http://shop.example/?/mobile/mobile/calResult/%s/init&nomenu=1", mProductDetailBean.getId()));

                break;
            case R.id.goods_detail_participate_list_more:
                if (mProductDetailBean != null) {
                    // Passes only the bean's goucode string to the dialog.
                    YGCodeDialog.show(this, mProductDetailBean.getGoucode());
                }
                break;
            case R.id.goods_detail_menu_pic_detail:
                if (mProductDetailBean == null) break;
                startWeb("图文详情", String.format("http://shop.example/letgo/block/detail-pic.html?id=%s&nomenu=0", mProductDetailBean.getId()));
                break;
            case R.id.goods_detail_menu_old_stage:
                if (mProductDetailBean == null) break;
                intent = new Intent(this, OldStageActivity.class);
                intent.putExtra("BUNDLE_KEY_SD_SHOP_ID", mProductDetailBean.getId());
                startWindow(intent);
                break;
            case R.id.goods_detail_menu_share_order:
                if (mProductDetailBean == null) break;
                intent = new Intent(this, ShareActivity.class);
                intent.putExtra("BUNDLE_KEY_SD_SHOP_ID", mProductDetailBean.getId());
                startWindow(intent);
                break;
            case R.id.goods_detail_menu_all:
                if (mProductDetailBean == null) break;
                intent = new Intent(this, BuyRecordsActivity.class);
                intent.putExtra("BUNDLE_KEY_SD_SHOP_ID", mProductDetailBean.getId());
                startWindow(intent);
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.actionbar_btn_right:
                // Goes home without a tab extra, unlike returnGoodsCart.
                startWindow(MainActivity.class);

                break;
        }
    }

    /**
     * Fills the detail views from mProductDetailBean, so it must only run after a response has set
     * it. It also refreshes the cart count, banner and countdown, then switches to the announced
     * layout when a next period exists.
     */
    private void updateViewData() {

        // The "&nbsp;" entities are removed from the title before it is shown.
        String title = mProductDetailBean.getTitle().replace("&nbsp;", "");
        mTvDetailTitle.setText(String.format("(第%s期) %s", mProductDetailBean.getQishu(), title));
        mTvDetailTotal.setText(String.format("总需 %s", mProductDetailBean.getZongrenshu()));
        mTvDetailRemain.setText(String.format("剩余 %s", mProductDetailBean.getShenyurenshu()));
        // Progress is the joined share in percent, truncated: 30 joined of 120 gives 0.25 and a
        // bar at 25. Non-numeric counts throw here, and onResponse's catch logs that.
        double ratio = Double.valueOf(mProductDetailBean.getCanyurenshu()) / Double.valueOf(mProductDetailBean.getZongrenshu());
        mProgressBar.setProgress((int) (ratio * 100));

        getViewTv(R.id.goods_detail_going_text).setText(String.format("第%s期 在火热进行中...", mProductDetailBean.getNextQishu_qishu()));

        updateCartNumber();
        initBanner();
        initCountDownTimer();

        // 开奖结果
        if (StringUtils.isNotEmpty(mProductDetailBean.getNextQishu())) {//揭晓
            getView(R.id.goods_detail_announced_area).setVisibility(View.VISIBLE);

            getView(R.id.goods_detail_buying_area).setVisibility(View.GONE);
            getView(R.id.goods_detail_announcing_area).setVisibility(View.GONE);
            findViewById(R.id.goods_detail_going_area).setVisibility(View.VISIBLE);
            getViewTv(R.id.goods_detail_announced_text1).setText(String.format("获得者：%s", mProductDetailBean.getQ_user()));
            getViewTv(R.id.goods_detail_announced_text2).setText(String.format("用户ID: %s", mProductDetailBean.getQ_uid()));
            getViewTv(R.id.goods_detail_announced_text3).setText(String.format("本次参与：%s人次", mProductDetailBean.getZongrenshu()));


            // End times come either as date text containing '-', shown as is, or as a number. For
            // a number, the dots are removed and the result is read as epoch milliseconds:
            // "1500000000.123" becomes 1500000000123, which mDateFormat then formats.
            String endTimer = mProductDetailBean.getQ_end_time().replace(".", "");
            if (endTimer.contains("-")) {
                getViewTv(R.id.goods_detail_announced_text4).setText(String.format("揭晓时间：%s", endTimer));
            } else {
                getViewTv(R.id.goods_detail_announced_text4).setText(String.format("揭晓时间：%s", mDateFormat.format(new Date(Long.valueOf(endTimer)))));
            }


            getViewTv(R.id.goods_detail_announced_num).setText(mProductDetailBean.getQ_user_code());
            // The URL is the site base, the uploads folder and the photo name joined with no
            // separator added.
            ImageLoader.getInstance().displayImage(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", mProductDetailBean.getUserphoto()), getViewIv(R.id.goods_detail_announced_user_icon));


        }


    }

    private void initBanner() {

        // With no pictures no adapter is made, so any earlier adapter is kept, and addGoodsCart
        // skips its animation when none exists.
        if (mProductDetailBean.getPicarr().size() > 0) {
            ChildViewPager mViewPager = getView(R.id.home_tabPager);
            mBannerAdapter = new BannerAdapter(getSupportFragmentManager(),
                    this, mProductDetailBean.getPicarr().size(),
                    mViewPager, getView(R.id.home_tabiv),
                    ImageView.ScaleType.CENTER) {

                @Override
                public String downloadPicUrl(int i) {
                    // Same URL pattern as the winner photo, indexed by banner page.
                    return String.format("%s%s%s", "http://shop.example/", "statics/uploads/", mProductDetailBean.getPicarr().get(i));
                }

            };
            mViewPager.setAdapter(mBannerAdapter);
        }

    }

    /**
     * Runs with an effectively endless duration and a 50 ms tick, so onFinish never matters. Each
     * tick recomputes the end time from the current bean instead of caching it.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mProductDetailBean != null) {
                long currentTimer = System.currentTimeMillis();
                String q_end_time = mProductDetailBean.getQ_end_time();
                // Date text with '-' is first turned into milliseconds, so both formats reach the
                // numeric parse below.
                if (q_end_time.contains("-")) {
                    try {
                        q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                String endTimeText = q_end_time.replace(".", "");
                if (endTimeText.length() > 0) {
                    long endTimer = Long.valueOf(endTimeText);
                    // Past the end: after 30 ms the timer is cancelled and the details are
                    // requested directly, bypassing getProductDetails so no dialog shows. The
                    // response restarts the timer through initCountDownTimer only if the new end
                    // time is still ahead.
                    if (currentTimer > endTimer) {
                        //结束了 重新刷新
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "onTick 重新刷新");
                                mCountDownTimer.cancel();
                                HttpService.getProductDetails(mShoppingID, ProductDetailActivity.this, ProductDetailActivity.this);
                            }
                        }, 30);


                    } else if (lottery + currentTimer > endTimer) {
                        findViewById(R.id.goods_detail_announced_area).setVisibility(View.GONE);
                        findViewById(R.id.goods_detail_going_area).setVisibility(View.VISIBLE);
                        findViewById(R.id.goods_detail_buying_area).setVisibility(View.VISIBLE);
                        findViewById(R.id.goods_detail_announcing_area).setVisibility(View.VISIBLE);
                        long remaining = endTimer - currentTimer;
                        ((TextView) findViewById(R.id.goods_detail_timeView)).setText(mCountDownFormat.format(new Date(remaining)));

                    }

                }


            }
        }

        @Override
        public void onFinish() {

        }
    };


    // 3分钟揭晓
    long lottery = 60 * 3 * 1000;

    long deviation = 108000L;

    /**
     * Starts the ticker only when the end time is ahead but less than lottery away: 100000 ms
     * ahead starts it, while 200000 ms ahead or already past does not. Each load calls this again.
     */
    private void initCountDownTimer() {
        long currentTimer = System.currentTimeMillis();
        String q_end_time = mProductDetailBean.getQ_end_time();
        if (q_end_time.contains("-")) {
            try {
                q_end_time = mDateFormat.parse(q_end_time).getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String endTimeText = q_end_time.replace(".", "");
        if (endTimeText.length() > 0) {
            long endTimer = Long.valueOf(endTimeText);
            if (currentTimer < endTimer) {
                if (lottery + currentTimer > endTimer) {
                    mCountDownTimer.start();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks after the activity is destroyed.
        mCountDownTimer.cancel();
    }

    private void getProductDetails() {
        if (mLoadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
            mLoadDataType = LoadDataType.RefreshLoad;
        }
        sendProductDetails();
    }

    public void sendProductDetails() {
        HttpService.getProductDetails(mShoppingID, this, this);
    }

    private void refreshComplete() {
        // Closes both the dialog and the pull indicator, whichever was showing; called on success
        // and on error alike.
        dismissProgress();
        mPullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onResponse(String response) {
        Log.e("", "=======================" + response);
        // The loading state ends before parsing, so it clears even when parsing fails.
        refreshComplete();
        if (response != null) {
            try {
                // An empty array "[]" leaves the old bean and views in place. Any exception from
                // parsing or from updateViewData, including a null or empty result list or bad
                // numbers, is caught and only logged.
                if (response.length() >= 0 && !"[]".equals(response)) {
                    //解析成对象
                    TypeToken type = new TypeToken<List<ProductDetailBean>>() {
                    };
                    mProductDetailBean = ((List<ProductDetailBean>) new Gson().fromJson(response, type.getType())).get(0);
                    // Later fetches, including the timer's refetch, use the id returned here.
                    mShoppingID = Long.valueOf(mProductDetailBean.getId());
                    getView(R.id.goods_detail_participate).setVisibility(View.VISIBLE);
                    getView(R.id.goods_detail_participate_number).setVisibility(View.GONE);
                    // With no purchase codes the generic participate view stays visible; otherwise
                    // the user's count and codes replace it.
                    if (mProductDetailBean.getGoucode() == null || "".equals(mProductDetailBean.getGoucode())) {
                    } else {
                        getView(R.id.goods_detail_participate).setVisibility(View.GONE);
                        getView(R.id.goods_detail_participate_number).setVisibility(View.VISIBLE);
                        SpannableString ss = new SpannableString(String.format("您参与了:%s人次", mProductDetailBean.getGonumber()));
                        // The color runs from index 5 to length minus 2, covering just the number:
                        // for "12" the text "您参与了:12人次" has 9 chars, and indices 5 to 7 hold "12".
                        ss.setSpan(new
                                        ForegroundColorSpan(getResources().getColor(R.color.app_color))
                                , 5, ss.length() - 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getViewTv(R.id.goods_detail_participate_numberTime).setText(ss);

                        getViewTv(R.id.goods_detail_participate_list).setText(String.format("乐购号码:%s", mProductDetailBean.getGoucode()));

                    }


                    updateViewData();
                }
            } catch (Exception e) {
                Log.e("error", "解析错误 " + e.getLocalizedMessage());
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only ends the loading state and shows a toast; the previous details stay on screen.
        refreshComplete();
        toast("网络连接异常,请重试!");
    }


    private void returnGoodsCart() {
        // Opens MainActivity with home tab extra 3.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("BUNDLE_KEY_HOME_TAB_ID", 3);
        startWindow(intent);
    }

    private void addGoodsCart() {
        // Needs a loaded bean, which every caller checks first.
        ProductDetailBean bean = mProductDetailBean;

        // Copies the detail fields into a cart item; the four trailing arguments are fixed as 0,
        // 0, null and an empty string.
        TabIndexChildBean goodsTabIndexChildBean = new TabIndexChildBean(bean.getId(),bean.getSid(), bean.getTitle(), bean.getMoney(), bean.getZmoney(), bean.getZhigou(), bean.getYunjiage(), bean.getZongrenshu(), bean.getCanyurenshu(), bean.getShenyurenshu(), bean.getQishu(), bean.getThumb(), bean.getPos(), bean.getRenqi(), bean.getTime(), bean.getQ_user(), bean.getQ_user_code(), bean.getQ_uid_a(), bean.getQ_content(), bean.getQ_counttime(), bean.getQ_end_time(), bean.getQ_showtime(), bean.getNewpos(), bean.getPosthumb(), bean.getQuyu(), 0, 0, null, "");
        mUtils.insert(goodsTabIndexChildBean);

        // The fly-to-cart animation starts at the window position of the banner's selected image
        // and uses its drawable. With no banner it is skipped, and with no selected image a retry
        // toast appears, even though the item is already inserted.
        if (mBannerAdapter != null) {
            int[] start_location = new int[2];
            ImageView pic = mBannerAdapter.getSelectedView();
            if (pic != null) {
                pic.getLocationInWindow(start_location);
                Drawable drawable = pic.getDrawable();
                doAnim(drawable, start_location);
            } else {
                toast("请重试");
            }
        }
        // Counts again after the insert so the badge includes the new item.
        updateCartNumber();
    }

    private void updateCartNumber() {
        // The badge caps at two digits: 99 items show "99" and 100 show "99+". The count is the
        // size of whatever ActiveUtils.select returns.
        int size = mUtils.select().size();
        if (size > 99) {
            getViewTv(R.id.goods_detail_buyCart_textValue).setText("99+");
        } else {
            getViewTv(R.id.goods_detail_buyCart_textValue).setText(String.valueOf(size));
        }
    }

}
