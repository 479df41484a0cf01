/*
 * Shows the signed-in user's prize-winning records as a pull-to-refresh list and lets the user
 * open a product, pick or confirm a delivery address, or go to the share screen for a finished
 * prize. Each onResume first loads the user's address list, stores one entry as
 * mDefaultAddressBean, and 100 ms later fetches the current page of records. Pulling down reloads
 * page 1 and pulling up appends the next page, and mLoadDataType tells the response handler
 * whether to clear the list first. When the list is empty it shows an empty view with a horizontal
 * row of suggested items, loaded once from initEnd. The row adapter picks each row's button state
 * from the record's status text and fills missing address fields from the default address.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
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
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.AddressInfoBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.WinningRecordBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.ConfirmAddressDialog;

/**
 * Implements OnRefreshListener2 so that pull-down and pull-up on the list each have their own
 * callback and drive paging separately.
 */
public class WinningRecordActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {

    private RecyclerViewAdapter mRecyclerAdapter;
    private LoginData mLoginData;
    private Handler mHandler;
    /**
     * One-based page number sent with getOrderList. It goes up by one on each pull-up and goes
     * back to 1 on pull-down or when resetMoreLoad runs.
     */
    private int mPager=1;
    private PullToRefreshListView mPullToRefreshListView;
    private List<WinningRecordBean> mContentData = new ArrayList<>();
    private ContentAdapter mContentAdapter;
    /**
     * Decides what a records response does to the list. FirstLoad and RefreshLoad clear it before
     * adding, MoreLoad appends to it, and only FirstLoad shows the progress dialog when the
     * request starts.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    /**
     * Backs the horizontal RecyclerView inside the empty view. The same list object is handed to
     * RecyclerViewAdapter, so items added to it show up after notifyDataSetChanged.
     */
    private List<LikeBean> mLikeData = new ArrayList<LikeBean>();
    /**
     * Set by getDefaultAddress when a matching entry is found. The adapter uses it to fill records
     * that have no province, and openAddressSelected passes its id on. It stays null until that
     * response arrives or when nothing matches.
     */
    private AddressInfoBean.AddresslistBean mDefaultAddressBean;

    /**
     * Runs on every return to this screen, so the address list and page 1 of the records are
     * fetched again after the user edits an address or submits a share elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetMoreLoad();
        getDefaultAddress();
    }

    /** After a load-more, the next reload starts again from page 1 and replaces the list. */
    private void resetMoreLoad() {
        // Example: after two pull-ups mPager is 3 with MoreLoad. Here it becomes 1 with
        // RefreshLoad, so the next response replaces the list with page 1 instead of adding page
        // 3's rows again.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPager = 1;
            mLoadDataType = LoadDataType.RefreshLoad;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_winning_record;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // Created here on the main thread, so the Runnables posted later run on the UI thread and
        // can touch the list view.
        mHandler = new Handler();
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("中奖记录");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);


        // Inflated without a parent because the pull-to-refresh list only shows it as its empty
        // view. The suggestion row, image, message and shop button are all set on this inflated
        // tree.
        View emptyView = View.inflate(this, R.layout.view_emptylist_cart,null);

        RecyclerView recyclerView = (RecyclerView)emptyView.findViewById(R.id.recyclerview_horizontal);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排列
        recyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new RecyclerViewAdapter(this,mLikeData);
        recyclerView.setAdapter(mRecyclerAdapter);

        ((ImageView)emptyView.findViewById(R.id.no_goods_image)).setImageResource(R.drawable.nodata_singal_buy);
        ((TextView)emptyView.findViewById(R.id.no_goods_value)).setText("幸运女神暂未关顾,继续加油哦！");
        ((TextView)emptyView.findViewById(R.id.no_goods_but)).setText("立即乐购");
        // The activity handles the button's click. onClick sends the no_goods_but id to the
        // all-products screen.
        emptyView.findViewById(R.id.no_goods_but).setOnClickListener(this);

        mPullToRefreshListView = getView(R.id.par_list);
        mContentAdapter = new ContentAdapter(mContentData);
        mPullToRefreshListView.setAdapter(mContentAdapter);
        mPullToRefreshListView.setEmptyView(emptyView);
        mPullToRefreshListView.setOnRefreshListener(this);


    }


    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        super.initEnd();
        // Runs once, not on every resume, so the suggestion row is not filled twice by repeated
        // onResume calls.
        getLikeList();
    }

    private void getLikeList(){
        HttpService.getLikeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                try{
                    TypeToken<List<LikeBean>> type = new TypeToken<List<LikeBean>>() {};
                    List<LikeBean> list = new Gson().fromJson(response, type.getType());
                    // Appends without clearing first. This is fine only because getLikeList is
                    // called just once. If parsing fails, the list stays as it was and the error
                    // is only logged.
                    mLikeData.addAll(list);
                    mRecyclerAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        },this);
    }

    /**
     * Uses mLoginData, which initBegin fills, so it must not run before initBegin. The response
     * handler reads mLoadDataType when the reply arrives, not when the request is sent.
     */
    private void getListInfo(){
        if(mLoadDataType == LoadDataType.FirstLoad){
            showProgressDialog("请稍等...");
        }
        String uid = mLoginData.getUserInfo().getUid();
        HttpService.getOrderList(uid, mPager, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse " + response);
                // Ends the refresh animation and hides the dialog before any parsing, so both stop
                // even when the reply is short or cannot be parsed.
                refreshComplete();
                try {
                    // Any reply under 15 characters counts as having no records and returns
                    // without touching the list. A first load stays silent, and a refresh or a
                    // load-more shows a toast instead.
                    if(response.length()<15){
                        if (mLoadDataType == LoadDataType.FirstLoad){

                        }else {
                            toast("暂无数据");
                        }
                        return;
                    }
                    // A refresh replaces the list, but only after the length check passes, so a
                    // near-empty reply on refresh keeps the old rows visible.
                    if(mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad){
                        mContentData.clear();
                    }
                    TypeToken<List<WinningRecordBean>> type = new TypeToken<List<WinningRecordBean>>() {};
                    List<WinningRecordBean> list = new Gson().fromJson(response, type.getType());
                    mContentData.addAll(list);
                }catch (Exception e){
                    Log.e(TAG, "onResponse 解析出错");
                }
                // Runs after a parse error too, so the list redraws with whatever mContentData
                // holds at that point.
                mContentAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        },this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts at page 1, and the handler then clears the list before adding
        // the new rows.
        mPager = 1;
        mLoadDataType = LoadDataType.RefreshLoad;
        getListInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up asks for the next page and appends it. mPager is advanced before the request and
        // is not rolled back if the page comes back empty.
        mPager++;
        mLoadDataType = LoadDataType.MoreLoad;
        getListInfo();
    }

    private void refreshComplete(){
        dismissProgress();
        // Ends the pull-to-refresh state 100 ms later through the Handler instead of at once,
        // which gives the library's own header handling time to run first.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        refreshComplete();
    }

    @Override
    public void onClick(View v) {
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
     * Shows its own progress dialog and, once the address list comes back, starts getListInfo, so
     * records are always loaded after the default address is known. The adapter needs that address
     * for rows without a province.
     */
    private void getDefaultAddress(){
        String uid = mLoginData.getUserInfo().getUid();
        showProgressDialog("请稍等...");
        HttpService.getAddressList(uid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                // The records request is queued before parsing and runs even when the address
                // reply fails to parse, so the list still loads without a default address.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        getListInfo();
                    }
                }, 100);
                try {
                    AddressInfoBean infoBean = new Gson().fromJson(response, AddressInfoBean.class);
                    List<AddressInfoBean.AddresslistBean> list = infoBean.getAddresslist();
                    int len = list.size();
                    // Takes the first entry whose default flag equals "N" and stops there. If no
                    // entry has that flag, mDefaultAddressBean keeps its earlier value.
                    for (int i=0;i<len;i++){
                        String defaultX = list.get(i).getDefaultX();
                        if("N".equals(defaultX)){
                            mDefaultAddressBean =  list.get(i);
                            break;
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, "onResponse 解析出错");
                }
                dismissProgress();
            }
        }, this);
    }

    /**
     * Binds each WinningRecordBean to a recycled row view and handles clicks on the row's image,
     * bottom button and address area. The clicked record travels in each view's tag.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener{

        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // mData is the list given to the constructor, which is mContentData, so the adapter
            // always shows the activity's current records.
            WinningRecordBean wrb = (WinningRecordBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, WinningRecordActivity.this,
                    R.layout.view_prize_new_list_item);

            ImageView pic = (ImageView) holder.getView(R.id.newPrizeActivity_listViewItem_image);
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s","http://server.example/","statics/uploads/",wrb.getThumb()), pic);
            ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_name)).setText(wrb.getShopname());
            ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_allCnt)).setText(String.format("总需：%s人次",wrb.getGonumber()));
            ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_number)).setText(String.format("幸运号码：%s", wrb.getHuode()));
            ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_participateCnt)).setText(String.format("总共参与：%s人次",wrb.getGonumber()));
            // Dots are removed before parsing, so a value like "1500000000.123" becomes the long
            // 1500000000123 before mDateFormat formats it. Text that is not numeric after this
            // step makes Long.valueOf throw.
            String endTimer = wrb.getTime().replace(".","");
            ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_time)).setText(String.format("揭晓时间：%s",mDateFormat.format(Long.valueOf(endTimer))));

            String youbian = wrb.getYoubian();

            // Status checks run in this order, and the first match wins. A completed record with a
            // shipping company comes first, then shipped, then no postcode and not awaiting
            // shipment, and anything else counts as awaiting shipment. A "已完成" record with no
            // company falls through to the later checks.
            if(wrb.getStatus().contains("已完成") && StringUtils.isNotEmpty(wrb.getCompany())){  //已完成
                if(wrb.getShaidan() == 0){ //未晒单

                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setBackgroundColor(getResources().getColor(R.color.app_color));
                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setText("去嗮单");
                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setTextColor(getResources().getColor(R.color.white));

                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomInfo)).setText(String.format("物流信息：%s%s",wrb.getCompany(),wrb.getCompany_code()));

                    // Rows are recycled, so every branch sets the enabled state of both the button
                    // and the address area. Without this, a row could keep a clickable view left
                    // over from another record.
                    holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setEnabled(false);
                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setTag(wrb);
                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setEnabled(true);
                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setOnClickListener(this);

                }else {

                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setText("已完成");
                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setTextColor(getResources().getColor(R.color.app_color));

                    ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomInfo)).setText(String.format("物流信息：%s%s",wrb.getCompany(),wrb.getCompany_code()));

                    holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setEnabled(false);
                    holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setEnabled(false);
                }

            }else if(wrb.getStatus().contains("已发货")) {   //已发货

                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setBackgroundColor(getResources().getColor(R.color.transparent));
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setText("已发货");
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setTextColor(getResources().getColor(R.color.app_color));

                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomInfo)).setText(String.format("物流信息：%s%s",wrb.getCompany(),wrb.getCompany_code()));

                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setEnabled(false);
                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setEnabled(false);

            }else if(!wrb.getStatus().contains("待发货") && !StringUtils.isNotEmpty(youbian)){ //确认地址

                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setBackgroundColor(getResources().getColor(R.color.app_color));
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setText("确认地址");
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) holder.getView(R.id.newPrizeActivity_listViewItem_bottomInfo)).setText("物流信息：暂无");

                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setTag(wrb);
                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setEnabled(true);
                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setOnClickListener(this);

                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setTag(wrb);
                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setEnabled(true);
                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setOnClickListener(this);

            }else {  //待发货

                // The fallback state disables both views. Listeners set on an earlier bind may
                // still be attached, but disabled views do not receive clicks.
                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setBackgroundColor(getResources().getColor(R.color.transparent));
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setText("待发货");
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut)).setTextColor(getResources().getColor(R.color.app_color));

                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_bottomInfo)).setText("物流信息：暂无");

                holder.getView(R.id.newPrizeActivity_listViewItem_bottomBut).setEnabled(false);
                holder.getView(R.id.newPrizeActivity_listViewItem_topAddress).setEnabled(false);
            }


            String sheng = wrb.getSheng();
            String shouhuoren = wrb.getShouhuoren();
            String mobile = wrb.getMobile();
            String shi = wrb.getShi();
            String xian = wrb.getXian();
            String jiedao = wrb.getJiedao();

            // A record with no province takes every address field from the default address. The
            // values are also written back into the bean, so confirmAddress later sees a non-empty
            // province and sends these values in the dialog and request.
            if(StringUtils.isEmpty(sheng) && mDefaultAddressBean!=null){
                sheng = mDefaultAddressBean.getSheng();
                wrb.setSheng(sheng);
                shouhuoren = mDefaultAddressBean.getShouhuoren();
                wrb.setShouhuoren(shouhuoren);
                mobile = mDefaultAddressBean.getMobile();
                wrb.setMobile(mobile);
                shi = mDefaultAddressBean.getShi();
                wrb.setShi(shi);
                xian = mDefaultAddressBean.getXian();
                wrb.setXian(xian);
                jiedao = mDefaultAddressBean.getJiedao();
                wrb.setJiedao(jiedao);


                wrb.setShouhuoren(mDefaultAddressBean.getShouhuoren());
                wrb.setMobile(mDefaultAddressBean.getMobile());
                // Besides the address, the payment account fields and the QQ field of the default
                // address are copied into the record too.
                wrb.setZhifubao(mDefaultAddressBean.getZhifubao());
                wrb.setZhifubaoname(mDefaultAddressBean.getZhifubaoname());
                wrb.setQq(mDefaultAddressBean.getQq());

            }


            if(StringUtils.isNotEmpty(sheng)){ //有收货地址
                // When city text equals province text, the city is left out of the display only.
                // For example, sheng "上海", shi "上海", xian "浦东", jiedao "A路" shows as "上海浦东A路", and
                // the bean is not changed.
                if(sheng.equals(shi)){ //如果shi和省相同, 省份处理
                    shi = "";
                }
                String address = sheng+shi+xian+jiedao;
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_topAddressValue)).setText(
                        String.format("%s  %s\n%s", shouhuoren, mobile, address));

            }else {
                ((TextView)holder.getView(R.id.newPrizeActivity_listViewItem_topAddressValue)).setText("请填写收货地址");

            }


            // The image carries the record as well, so the product page can be opened from any row
            // state.
            pic.setTag(wrb);
            pic.setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            // Every view this listener is attached to has a WinningRecordBean tag set in getView,
            // and the switch then uses the view id to pick the action.
            WinningRecordBean wrb = (WinningRecordBean) v.getTag();
            switch (v.getId()){
                case R.id.newPrizeActivity_listViewItem_image:
                    Intent intent = new Intent(WinningRecordActivity.this, ProductDetailActivity.class);
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(wrb.getShopid()));
                    startWindow(intent);
                    break;
                case R.id.newPrizeActivity_listViewItem_bottomBut:
                    // A record with a shipping company goes to the share screen. Otherwise the
                    // button means confirm address, the only other state in which getView enables
                    // it.
                    if(StringUtils.isNotEmpty(wrb.getCompany())){
                        gotoShared(wrb);
                    }else {
                        confirmAddress(wrb);
                    }
                    break;
                case R.id.newPrizeActivity_listViewItem_topAddress:
                    openAddressSelected(wrb);
                    break;
            }

        }

        private void openAddressSelected(WinningRecordBean wrb){
            Intent addressIntent = new Intent(WinningRecordActivity.this, UserInfoAddressActivity.class);
            addressIntent.putExtra("BUNDLE_KEY_SELECTE_ADDRESS", true);
            addressIntent.putExtra("BUNDLE_KEY_SELECTE_WINNING_ID", wrb.getId());
            if (mDefaultAddressBean != null) {
                // The picker gets the default address's id, or the string "0" when no default
                // address has been loaded yet.
                addressIntent.putExtra("BUNDLE_KEY_SELECTE_ADDRESS_IDX", mDefaultAddressBean.getId());
            } else {
                addressIntent.putExtra("BUNDLE_KEY_SELECTE_ADDRESS_IDX", "0");
            }
            startWindow(addressIntent);
        }
        private void gotoShared(WinningRecordBean wrb){
            Intent intent = new Intent(WinningRecordActivity.this, RecordShareEditActivity.class);
            intent.putExtra("BUNDLE_KEY_SD_SHOP_ID", wrb.getShopid());
            startWindow(intent);

        }

        /**
         * With no province on the record, even after the default fill in getView, the user is sent
         * to the address picker instead of the dialog.
         */
        private void confirmAddress(final WinningRecordBean wrb){
            String sheng = wrb.getSheng();
            if(StringUtils.isEmpty(sheng)){
                toast("请先选择收货地址");
                openAddressSelected(wrb);
            }else {
                ConfirmAddressDialog.show(WinningRecordActivity.this, wrb, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog("请稍等...");
                        // This inner wrb hides the outer one and is read from the clicked view's
                        // tag, so the record sent is whatever ConfirmAddressDialog attached to
                        // that view.
                        final WinningRecordBean wrb = (WinningRecordBean) v.getTag();
                        HttpService.ConfirmAddress(wrb.getId(),wrb, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "onResponse " + response);
                                dismissProgress();
                                try {
                                    // Only a reply exactly equal to {"state":0} counts as success.
                                    // Any other text, including the same JSON with added spaces,
                                    // shows the failure toast.
                                    if("{\"state\":0}".equals(response)){
                                        toast("确认收货成功,尽快为您发货");
                                        // Resetting first means that after a load-more the reload
                                        // fetches page 1 as a refresh and replaces the list, so
                                        // the confirmed row shows its new status.
                                        resetMoreLoad();
                                        getListInfo();
                                    }else {
                                        toast("确认收货失败");

                                    }
                                }catch (Exception e){
                                    Log.e(TAG, "onResponse ");
                                }
                            }
                        },WinningRecordActivity.this);
                    }
                });
            }
        }
    }
}
