/*
 * Shows another user's three record lists as swipeable tabs, each a pull-to-refresh list backed by
 * its own data list and ContentAdapter. initBegin builds a page view, an empty view and an adapter
 * for each title, and initView hands those pages to the ViewPager and tab strip. initViewData
 * reads the person's icon and name from the launching Intent and requests page 1 of every tab. The
 * tab index 0, 1 or 2 is the shared key: it picks the row layout in ContentAdapter, the request
 * and bean type in getListInfo, and the entries in the page, adapter and load-type maps. Pull
 * gestures set the current tab's page and load type, and the response then clears or appends that
 * tab's list and notifies its adapter.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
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
import lorrivo.main.weituo.com.yungouquanqiu.bean.IndianaRecordsBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ShareBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.WinningRecordBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * Acts as its own pull listener and as the Volley error listener for every list request, so all
 * three tabs share one onErrorResponse and one pair of pull callbacks.
 */
public class UserParticipateActivity extends ActivityUtils
        implements  PullToRefreshBase.OnRefreshListener2{

    private SlidingTabLayout              mSlidingTabLayout;
    private ViewPager                     mViewPager;

    /**
     * Holds one page view per tab, in title order. refreshComplete finds a tab's list by its index
     * here, so this order must match the tab indexes used everywhere else.
     */
    private List<View>                    mPagerData = new ArrayList<>();
    /**
     * Maps a tab index to its adapter, so a response handler can notify the adapter of the list it
     * just changed.
     */
    private HashMap<Integer, ContentAdapter> mAdapterMap = new HashMap<>();
    /**
     * Maps a tab index to the next page to request. It starts at 1, goes back to 1 on pull-down
     * and goes up by one on pull-up.
     */
    private HashMap<Integer, Integer> mPagerMap = new HashMap<>();
    /**
     * Maps a tab index to the kind of load in progress. FirstLoad and RefreshLoad make the
     * response clear the list before adding; MoreLoad makes it append.
     */
    private HashMap<Integer, LoadDataType> mLoadDataTypeMap = new HashMap<>();

    /**
     * The length of this array fixes the number of tabs, and its order fixes which index means
     * which list: 0 for the adapter type with IndianaRecordsBean rows, 1 for WinningRecordBean
     * rows, 2 for ShareBean rows.
     */
    private String[]                      mTitles    = {"乐购记录", "中奖记录","晒单记录"};

    /**
     * These three lists are handed to the adapters by reference. The response handlers change them
     * in place and then call notifyDataSetChanged, so they must never be replaced with new list
     * objects.
     */
    private List<IndianaRecordsBean.ListBean> mCarriedOutData = new ArrayList<>();
    private List<WinningRecordBean> mWinningRecordData = new ArrayList<>();
    private List<ShareBean>           mShareRecordData    = new ArrayList<>();

    private LoginData mLoginData;

    /**
     * Runs the delayed pull-to-refresh reset in refreshComplete.
     */
    private Handler mHandler;

    @Override
    public int getContentView() {
        return R.layout.activity_user_participate;
    }

    @Override
    public void initBegin() {
        // Fills mPagerData and mAdapterMap here, so initView's pager adapter and getListInfo's
        // adapter lookups depend on this running first.
        super.initBegin();
        mHandler = new Handler();
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();

        // Each tab gets its own empty view and list view, because one view can't be the empty view
        // of two lists.
        for (int i = 0; i < mTitles.length; i++) {
            View emptyView = View.inflate(this, R.layout.view_emptylist_cart, null);
            RecyclerView recyclerView = (RecyclerView) emptyView.findViewById(R.id.recyclerview_horizontal);
            //设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            //  设置为横向布局
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            //填入 数据和没有数据图片
            ((ImageView) emptyView.findViewById(R.id.no_goods_image)).setImageResource(R.drawable.nodata_singal_buy);
            ((TextView) emptyView.findViewById(R.id.no_goods_value)).setText("为自己的梦想添双脚印吧");
            ((TextView) emptyView.findViewById(R.id.no_goods_but)).setText("立即乐购");
            // The empty view's button is routed to the activity's onClick, not the adapter's,
            // under the no_goods_but case.
            emptyView.findViewById(R.id.no_goods_but).setOnClickListener(this);
            emptyView.findViewById(R.id.nodata_horizon_listview).setVisibility(View.GONE);

            View inflate = View.inflate(this, R.layout.act_user_participate_fragment, null);
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.par_list);
            // The library shows this view instead of the rows whenever the adapter has no items,
            // for example before the first response arrives or after a refresh that returns
            // nothing.
            pullToRefreshListView.setEmptyView(emptyView);
            pullToRefreshListView.setOnRefreshListener(this);

            ContentAdapter adapter;

            // The adapter type equals the tab index, so tab 0 renders mCarriedOutData rows, tab 1
            // mWinningRecordData rows and tab 2 mShareRecordData rows.
            if(i == 0){
                adapter = new ContentAdapter(mCarriedOutData, i);

            }else if(i== 1){
                adapter = new ContentAdapter(mWinningRecordData, i);

            }else{
                adapter = new ContentAdapter(mShareRecordData, i);
            }
            pullToRefreshListView.setAdapter(adapter);

            // BOTH enables pull-down and pull-up, which route to onPullDownToRefresh and
            // onPullUpToRefresh respectively.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

            mAdapterMap.put(i, adapter);

            mPagerData.add(inflate);
        }
    }

    @Override
    public void initView() {

        //设置标题栏
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("参与者详情");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        //抢购类型列表
        mViewPager = getView(R.id.content_pager);
        // The pager shows the views built in initBegin, and the titles label the tabs in the same
        // order.
        mViewPager.setAdapter(new CommonPagerAdapter(mPagerData, mTitles));
        //效果专用类
        mSlidingTabLayout = getView(R.id.sliding_tabs);

        mSlidingTabLayout.setCustomTabView(R.layout.view_ext_tab_item, 0);

        // ARGB values: opaque red for the selected tab indicator and an opaque white strip
        // background.
        mSlidingTabLayout.setSelectedIndicatorColors(0xffff0000);
        mSlidingTabLayout.setBackgroundColor(0xffffffff);

        // Binds the tab strip to the pager only after the pager has an adapter, so the strip can
        // build one tab for each page title.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void initViewData() {
        // The key names are used exactly as the launching screen must supply them, the misspelled
        // NAEM included. A missing icon extra is formatted by %s as the text "null" at the end of
        // the URL.
        String imagePath = getIntent().getStringExtra("BUNDLE_KEY_PERSON_ICON_URL");
        String name = getIntent().getStringExtra("BUNDLE_KEY_PERSON_NAEM");

        ImageView pic = getView(R.id.user_icon);
        // The icon URL is the fixed host, then the uploads folder, then the relative path from the
        // Intent. Every image in the lists is built the same way.
        ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", imagePath), pic);

        getViewTv(R.id.user_participate_nickName).setText(String.format("昵 称：%s", name));

        // Starts all three tabs at once, each as a first load of page 1. Each response's
        // refreshComplete closes the shared progress dialog, so the first reply to arrive hides it
        // for all three.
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

    /**
     * Handles only activity-level views: the action bar back button and the empty-view button of
     * any tab. Row clicks go to ContentAdapter.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.no_goods_but:
                skipAllWindow("全部商品");
                break;
        }
    }

    /**
     * One adapter class serves all three tabs. mTypes picks the row layout and the bean class used
     * for the cast, so the list passed in must hold beans of the type its index expects.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener{
        private int mTypes;
        /**
         * Three photo slots of a share row, filled in order from the photo list.
         */
        private int[] shareImgs = {R.id.share_image1,R.id.share_image2,R.id.share_image3};
        public ContentAdapter(List data, int types){
            super(data);
            mTypes = types;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(mTypes == 0){
                IndianaRecordsBean.ListBean bean = (IndianaRecordsBean.ListBean) mData.get(position);
                holder = ViewHolder.get(convertView,
                        UserParticipateActivity.this, R.layout.view_indianarecords_list_item);

                // Sorts the row into three states: 0 when getShenyurenshu is empty or above zero,
                // 1 when it is zero or less and getQ_user_code is empty, and 2 when it is zero or
                // less with a code. For example "3" gives 0, "0" with no code gives 1, and "0"
                // with code "10000021" gives 2. A non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                int itemType;
                String shenyurenshu = bean.getShenyurenshu();
                if(!StringUtils.isEmpty(shenyurenshu) && Integer.valueOf(shenyurenshu) <= 0){
                    String userCode = bean.getQ_user_code();
                    if(StringUtils.isEmpty(userCode)){
                        itemType = 1;
                    }else{
                        itemType = 2;
                    }
                }else{
                    itemType = 0;
                }

                // Sold-out rows (type 1) hide the buy button, and finished rows (type 2) hide the
                // progress bar. Every type sets the same views' visibility, so a recycled row from
                // another state is reset.
                if(itemType == 0){

                    holder.getView(R.id.record_info2).setVisibility(View.GONE);
                    holder.getView(R.id.record_info3).setVisibility(View.GONE);
                    holder.getView(R.id.record_total_new).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_button_buy_new).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_progress).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_info6_new).setVisibility(View.GONE);

                    ((TextView) holder.getView(R.id.record_status)).setText("进行中");

                    // Progress percent comes from getCanyurenshu divided by getZongrenshu, cut to
                    // an int: 30 of 120 gives 25, and 1 of 3 gives 33. The division is done in
                    // doubles, so a zero total yields Infinity or NaN, not an ArithmeticException.
                    double values = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
                    ((ProgressBar) holder.getView(R.id.record_progress)).setProgress((int) (values*100));
                    ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                    ((TextView) holder.getView(R.id.record_total_new)).setText(String.format("总需    %s", bean.getZongrenshu()));
                    ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("剩余    %s", bean.getShenyurenshu()));
                    ((TextView) holder.getView(R.id.record_info6)).setText(String.format("本期乐购：%s人次", bean.getCanyurenshu()));

                }else if(itemType == 1){

                    holder.getView(R.id.record_info2).setVisibility(View.GONE);
                    holder.getView(R.id.record_info3).setVisibility(View.GONE);
                    holder.getView(R.id.record_total_new).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_button_buy_new).setVisibility(View.GONE);
                    holder.getView(R.id.record_progress).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_info6_new).setVisibility(View.VISIBLE);

                    ((TextView) holder.getView(R.id.record_status)).setText("揭晓中");

                    // Same progress and text as state 0. Only the buy button, the record_info6_new
                    // visibility and the status text differ.
                    double values = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
                    ((ProgressBar) holder.getView(R.id.record_progress)).setProgress((int) (values*100));
                    ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                    ((TextView) holder.getView(R.id.record_total_new)).setText(String.format("总需    %s", bean.getZongrenshu()));
                    ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("剩余    %s", bean.getShenyurenshu()));
                    ((TextView) holder.getView(R.id.record_info6)).setText(String.format("本期乐购：%s人次", bean.getCanyurenshu()));

                }else{

                    // In state 2 the draw result fields replace the progress fields:
                    // record_remain_new shows the lucky code instead of the remaining count, and
                    // record_info2 and record_info3 show the participation count and the winner.
                    holder.getView(R.id.record_info2).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_info3).setVisibility(View.VISIBLE);
                    holder.getView(R.id.record_total_new).setVisibility(View.GONE);
                    holder.getView(R.id.record_progress).setVisibility(View.GONE);
                    holder.getView(R.id.record_button_buy_new).setVisibility(View.GONE);
                    holder.getView(R.id.record_info6_new).setVisibility(View.GONE);

                    ((TextView) holder.getView(R.id.record_status)).setText("已揭晓");

                    ((TextView) holder.getView(R.id.record_title)).setText(String.format("(第%s期)%s", bean.getShopqishu(), bean.getShopname()));
                    ((TextView) holder.getView(R.id.record_info2)).setText(String.format("本期乐购：%s人次", bean.getCanyurenshu()));
                    ((TextView) holder.getView(R.id.record_info3)).setText(String.format("获得者：%s", bean.getUsername()));
                    ((TextView) holder.getView(R.id.record_remain_new)).setText(String.format("幸运号码：%s", bean.getQ_user_code()));
                    // Without an end time, record_info6 is left blank.
                    if(StringUtils.isNotEmpty(bean.getQ_end_time())) {

                        // Dropping the dot turns a value such as "1461234567.890" into the one
                        // long 1461234567890 that is passed to the inherited mDateFormat. A value
                        // with other non-digit characters makes Long.valueOf throw.
                        String endTimer = bean.getQ_end_time().replace(".","");

                        ((TextView) holder.getView(R.id.record_info6)).setText(String.format("揭晓时间：%s", UserParticipateActivity.this.mDateFormat.format(Long.valueOf(endTimer))));
                    }else{
                        ((TextView) holder.getView(R.id.record_info6)).setText("");
                    }
                }

                // The thumbnail is loaded for all three states, after the state branches.
                ImageView pic = ((ImageView) holder.getView(R.id.record_image));
                ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/"
                        , bean.getThumb()), pic);

                // The row's bean is stored in the clickable area's tag, because the shared onClick
                // receives only the view and reads the bean back from it.
                holder.getView(R.id.record_area).setTag(bean);
                holder.getView(R.id.record_area).setOnClickListener(this);
            }else if(mTypes == 1){
                WinningRecordBean bean = (WinningRecordBean) mData.get(position);
                holder = ViewHolder.get(convertView,
                        UserParticipateActivity.this, R.layout.view_prize_new_list_item);
                // These two parts of the prize layout are hidden on every bind, so they never
                // appear in this tab.
                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setVisibility(View.GONE);
                holder.getView(R.id.ll_prize_new_2).setVisibility(View.GONE);

                ImageView pic = (ImageView) holder.getView(R.id.newPrizeActivity_listViewItem_image);
                ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/"
                        , bean.getThumb()), pic);

                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_name)).setText(bean.getShopname());
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_allCnt)).setText(String.format("总需：%s人次",bean.getGonumber()));
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_number)).setText(String.format("幸运号码：%s",bean.getHuode()));
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_participateCnt)).setText(String.format("总共参与：%s人次",bean.getGonumber()));

                // Unlike the end time in state 2, getTime has no empty check here; its dot is
                // removed the same way before it is parsed as a long.
                String endTimer = bean.getTime().replace(".","");
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_time)).setText(String.format("揭晓时间：%s", UserParticipateActivity.this.mDateFormat.format(Long.valueOf(endTimer))));

                // Only the image carries the bean and the listener in this row type; other parts
                // of the row don't react to clicks.
                pic.setTag(bean);
                pic.setOnClickListener(this);

            }else {
                ShareBean bean = (ShareBean) mData.get(position);
                holder = ViewHolder.get(convertView,
                        UserParticipateActivity.this, R.layout.view_share_list_item);
                ImageView pic = (ImageView) holder.getView(R.id.share_icon);
                ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/"
                        , bean.getImg()), pic);

                ((TextView) holder.getView(R.id.share_user)).setText(bean.getUsername());
                // Literal "&nbsp;" entities are removed from the title before it is shown. No
                // other HTML is decoded.
                String title = bean.getTitle().replace("&nbsp;", "");
                ((TextView) holder.getView(R.id.share_title)).setText(title);
                ((TextView) holder.getView(R.id.share_sub_title)).setText(bean.getSd_content());
                ((TextView) holder.getView(R.id.share_time)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(bean.getSd_time()) * 1000)));
                ((TextView) holder.getView(R.id.share_discuss_cnt)).setText(bean.getSd_ping());

                String sd_photolist = bean.getSd_photolist();
                // Every slot starts hidden, so a recycled row shows none of the previous row's
                // photos.
                for (int shareImg : shareImgs) {
                    holder.getView(shareImg).setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(sd_photolist)) {

                    // Photo paths are separated by ";". Only up to the three slots in shareImgs
                    // are filled. Once the paths run out, the loop stops.
                    String[] split = sd_photolist.split(";");

                    for (int i = 0; i < shareImgs.length; i++) {
                        ImageView sharePic = (ImageView) holder.getView(shareImgs[i]);

                        // With two paths, slots 0 and 1 are shown and the loop stops at i == 2.
                        // With five paths only the first three are used. split drops trailing
                        // empty strings, so "a.jpg;b.jpg;" also counts as two.
                        if (split.length == i) {
                            sharePic.setVisibility(View.GONE);
                            break;
                        }
                        sharePic.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/"
                                , split[i]), sharePic);
                    }
                }

                // Three views of a share row take clicks, and each carries the same bean in its
                // tag for onClick.
                pic.setTag(bean);
                pic.setOnClickListener(this);

                holder.getView(R.id.share_title).setTag(bean);
                holder.getView(R.id.share_title).setOnClickListener(this);

                holder.getView(R.id.share_area_info).setTag(bean);
                holder.getView(R.id.share_area_info).setOnClickListener(this);
            }

            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            // The cases are keyed on which view was clicked, and the bean stored in that view's
            // tag must match the cast. The share title and the record area both open the product
            // page. The winner image also opens the product page, using WinningRecordBean.getShopid.
            // The share icon closes this window.
            switch (v.getId()) {
                case R.id.share_title:
                    ShareBean titleBean = (ShareBean) v.getTag();
                    Intent productIntent = new Intent(UserParticipateActivity.this, ProductDetailActivity.class);
                    // The product id is parsed with Long.valueOf, so a non-numeric id throws
                    // before the detail screen opens.
                    productIntent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(titleBean.getId()));
                    startWindow(productIntent);
                    break;
                case R.id.record_area:
                    IndianaRecordsBean.ListBean lbean = (IndianaRecordsBean.ListBean) v.getTag();
                    Intent indianaIntent = new Intent(UserParticipateActivity.this, ProductDetailActivity.class);
                    indianaIntent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(lbean.getId()));
                    startWindow(indianaIntent);
                    break;
                case R.id.newPrizeActivity_listViewItem_image:
                    WinningRecordBean bean = (WinningRecordBean) v.getTag();
                    Intent intent = new Intent(UserParticipateActivity.this, ProductDetailActivity.class);
                    // Prize rows pass getShopid, not getId, as the product id extra.
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getShopid()));
                    startWindow(intent);
                    break;
                case R.id.share_icon:
                    windowRightOut();
                    break;
                case R.id.share_area_info :
                    ShareBean shareBean = (ShareBean) v.getTag();
                    Intent detailIntent = new Intent(UserParticipateActivity.this, ShareDetailActivity.class);
                    // The share detail screen gets getSd_id as passed, with no parsing.
                    detailIntent.putExtra("BUNDLE_KEY_ShareDetail_ID", shareBean.getSd_id());
                    startWindow(detailIntent);
                    break;
            }
        }
    }

    /**
     * 网络请求
     *
     * @param position 请求的pager
     */
    private void getListInfo(int position) {

        // Only a first load shows the blocking dialog. Pull-down and pull-up rely on the list's
        // own refresh indicator.
        LoadDataType loadDataType = mLoadDataTypeMap.get(position);
        if (loadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }
        //参与者用户id 通过意向传过来.
        long personId = getIntent().getLongExtra("BUNDLE_KEY_PERSON_ID", 0L);
        String uid = String.valueOf(personId);

        // Falls back to page 1 if no page was stored for this tab.
        Integer pager = mPagerMap.get(position);
        if (pager == null) {
            pager = 1;
        }

        // Each tab index calls its own HttpService request and parses a different response shape,
        // but all three handlers follow the same steps: end the refresh, clear if needed, parse
        // and append, notify.
        if(position == 0){
            HttpService.getUserbuylist(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e(TAG, "onResponse " + s);
                    // Refresh state is reset before parsing, so a failed parse still ends the pull
                    // gesture and closes the dialog.
                    refreshComplete(0);

                    LoadDataType loadDataType = mLoadDataTypeMap.get(0);
                    // The load type is read when the response arrives, not when the request was
                    // sent, so a newer pull on the same tab decides whether this response clears
                    // or appends.
                    if(loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad){
                        mCarriedOutData.clear();
                    }

                    // A first load or refresh has already cleared the list, so a reply that can't
                    // be parsed leaves the tab empty and its empty view shows. An empty body or a
                    // null getList ends in an exception caught here, and nothing is added.
                    try{
                        IndianaRecordsBean recordsBean = new Gson().fromJson(s, IndianaRecordsBean.class);
                        mCarriedOutData.addAll(recordsBean.getList());
                    }catch (Exception e){
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    // Notifies even when parsing failed, so the cleared list is shown as empty.
                    mAdapterMap.get(0).notifyDataSetChanged();
                }
            }, this);
        }else if(position == 1){
            HttpService.getOrderList(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e(TAG, "onResponse " + s);
                    refreshComplete(1);
                    LoadDataType loadDataType = mLoadDataTypeMap.get(1);
                    if(loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad){
                        mWinningRecordData.clear();
                    }
                    try{
                        // These replies are a bare JSON array, so Gson needs the full generic list
                        // type, which the anonymous TypeToken subclass captures. Tab 0's reply is
                        // an object with a list inside instead.
                        java.lang.reflect.Type type =  new TypeToken<List<WinningRecordBean>>(){}.getType();
                        List<WinningRecordBean> list = new Gson().fromJson(s, type);
                        mWinningRecordData.addAll(list);
                    }catch (Exception e){
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    mAdapterMap.get(1).notifyDataSetChanged();
                }
            }, this);
        }else{
            HttpService.getMyShaiDanList(uid, pager, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e(TAG, "onResponse " + s);
                    refreshComplete(2);

                    LoadDataType loadDataType = mLoadDataTypeMap.get(2);
                    if(loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad){
                        mShareRecordData.clear();
                    }

                    try{
                        java.lang.reflect.Type type =  new TypeToken<List<ShareBean>>(){}.getType();
                        List<ShareBean> list = new Gson().fromJson(s, type);
                        mShareRecordData.addAll(list);
                    }catch (Exception e){
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    mAdapterMap.get(2).notifyDataSetChanged();


                }
            }, this);
        }



    }

    private void refreshComplete(final int position){
        // Every list response, success or error, ends here. The dialog is closed at once, but the
        // pull-to-refresh reset waits 100 ms. It resets the list of the tab whose request ended,
        // even if the user has swiped to another tab meanwhile.
        dismissProgress();
        // Runs on the Handler made in initBegin, so this method must not be called before
        // initBegin.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looks up the list by tab index in mPagerData, which holds the page views in tab
                // order.
                PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) mPagerData.get(position).findViewById(R.id.par_list);
                pullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class's handling runs first; the loop then makes sure no tab's pull indicator
        // keeps spinning.
        super.onErrorResponse(error);
        // Failed requests also end the pull state and close the dialog, so the list does not stay
        // stuck refreshing. The failed request's tab is not known here, so every tab's pull ends.
        // The page counter is left as it was.
        for (int i = 0; i < mPagerData.size(); i++) {
            refreshComplete(i);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Uses the pager's current page rather than the refreshView argument to find the tab, so
        // it assumes the list being pulled is the one on screen.
        int position = mViewPager.getCurrentItem();
        //刷新返回第一页
        mPagerMap.put(position,1);
        // RefreshLoad makes the response clear the old rows before adding the new first page.
        mLoadDataTypeMap.put(position, LoadDataType.RefreshLoad);
        getListInfo(position);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances this tab's page before the request: if page 1 is loaded, this asks for page 2.
        // The counter isn't moved back if the request fails or returns nothing.
        int position = mViewPager.getCurrentItem();
        Integer pager = mPagerMap.get(position);
        if (pager == null) {
            // With no stored page, page 1 is requested with MoreLoad, so its rows are appended to
            // whatever the list holds.
            mPagerMap.put(position,1);
        }else{
            pager++;
            mPagerMap.put(position,pager);
        }
        // MoreLoad makes the response append to the list rather than replace it.
        mLoadDataTypeMap.put(position, LoadDataType.MoreLoad);
        getListInfo(position);
    }

}
