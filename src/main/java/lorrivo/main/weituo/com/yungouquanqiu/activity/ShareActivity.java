/*
 * Shows a paged, pull-to-refresh list of share posts: for one shop when the intent carries a shop
 * id, otherwise for all shops. The activity is itself the response listener, so every page reply
 * arrives in onResponse. mLoadDataType is set before each request and read when the reply arrives.
 * It decides whether a progress dialog shows and whether the reply replaces or extends
 * mContentData. Pull-down resets to page 1. Pull-up moves to the next page and rolls back when
 * that page is empty or fails. Row taps open a product, a user or a post detail, using the post
 * stored in the tapped view's tag.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.Handler;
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
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ShareBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * desc:嗮单分享列表
 */
public class ShareActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2, Response.Listener<String> {
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Created in initBegin. Used only to delay ending the list's refresh state.
     */
    private Handler mHandler;
    /**
     * Page number starting at 1, sent with every request.
     */
    private int mPager = 1;
    /**
     * Starts as FirstLoad for the request made from initViewData.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    private ContentAdapter mContentAdapter;
    private List<ShareBean> mContentData = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_share;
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
        getViewTv(R.id.actionbar_tv_name).setText("嗮单分享");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        mPullToRefreshListView = getView(R.id.lv_content);
        mContentAdapter = new ContentAdapter(mContentData);
        mPullToRefreshListView.setAdapter(mContentAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void initViewData() {
        getListInfo();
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

    private void getListInfo() {
        // A pull-up shows no dialog; only first load and pull-down do.
        if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
            showProgressDialog("请稍等...");
        }
        String shopID = getIntent().getStringExtra("BUNDLE_KEY_SD_SHOP_ID");
        // A non-empty shop id selects the per-shop list; otherwise the list for all shops is
        // fetched with the same page number.
        if (StringUtils.isNotEmpty(shopID)) {
            HttpService.getShopShaiDanList(shopID, mPager, this, this);
        } else {
            HttpService.getShaiDanList(mPager, this, this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // A refresh always starts again from the first page.
        mPager = 1;
        mLoadDataType = LoadDataType.RefreshLoad;
        getListInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        mPager++;
        mLoadDataType = LoadDataType.MoreLoad;
        getListInfo();
    }

    /**
     * Dismisses the dialog at once, but ends the pull-to-refresh state only after 100 ms on the
     * main thread.
     */
    private void refreshComplete() {
        dismissProgress();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onResponse(String s) {
        refreshComplete();
        try {
            // Any reply shorter than 15 characters is treated as no data, so short replies such as
            // "[]" never reach Gson.
            if (s.length() < 15) {
                toast("暂无数据");
                // An empty next page is asked for again on the next pull-up.
                if (mLoadDataType == LoadDataType.MoreLoad) {
                    mPager--;
                }
            } else {
                // First load and refresh replace the list; a pull-up appends. For example, with 10
                // rows shown, a pull-up returning 10 more gives 20.
                if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                    mContentData.clear();
                }
                TypeToken<List<ShareBean>> type = new TypeToken<List<ShareBean>>() {
                };
                // A reply that does not parse lands in the catch below, leaving the list as it
                // was.
                List<ShareBean> list = new Gson().fromJson(s, type.getType());
                mContentData.addAll(list);
            }
        } catch (Exception e) {
            Log.e(TAG, "onResponse 解析出错");
        }
        // Runs on every path, including parse failures, so the list always matches mContentData.
        mContentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Base-class error handling runs first, then the list's loading state is ended just as for
        // a success.
        super.onErrorResponse(error);
        refreshComplete();
        // The failed page is asked for again on the next pull-up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPager--;
        }
    }

    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {
        public ContentAdapter(List data) {
            super(data);
        }

        /**
         * The three photo slots in each row, filled in order from the post's photo list.
         */
        private int[] shareImgs = new int[]{R.id.share_image1, R.id.share_image2, R.id.share_image3};

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareBean bean = (ShareBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, ShareActivity.this, R.layout.view_share_list_item);
            ImageView pic = ((ImageView) holder.getView(R.id.share_icon));
            // The avatar address joins a fixed base, the uploads folder and the file name from the
            // post.
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getImg()), pic);
            ((TextView) holder.getView(R.id.share_user)).setText(bean.getUsername());
            // Removes the "&nbsp;" entity text from the title before showing it.
            String title = bean.getTitle().replace("&nbsp;", "");
            ((TextView) holder.getView(R.id.share_title)).setText(title);
            ((TextView) holder.getView(R.id.share_sub_title)).setText(bean.getSd_content());
            ((TextView) holder.getView(R.id.share_time)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(bean.getSd_time()) * 1000)));
            ((TextView) holder.getView(R.id.share_discuss_cnt)).setText(bean.getSd_ping());
            String sd_photolist = bean.getSd_photolist();
            // A recycled row may show an earlier entry's photos, so every slot starts hidden.
            for (int shareImg : shareImgs) {
                holder.getView(shareImg).setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(sd_photolist)) {
                // Photo names are separated by semicolons. With "a.jpg;b.jpg", slots one and two
                // are filled, and the loop hides slot three and stops when i reaches 2.
                String[] split = sd_photolist.split(";");
                for (int i = 0; i < shareImgs.length; i++) {
                    ImageView sharePic = (ImageView) holder.getView(shareImgs[i]);
                    if (split.length == i) {
                        sharePic.setVisibility(View.GONE);
                        break;
                    } else {
                        sharePic.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", split[i]), sharePic);
                    }
                }
            }
            // The avatar, title and area views each get the row's post as a tag. The single
            // onClick reads it back to know which row was tapped.
            pic.setTag(bean);
            pic.setOnClickListener(this);
            holder.getView(R.id.share_title).setTag(bean);
            holder.getView(R.id.share_title).setOnClickListener(this);
            holder.getView(R.id.share_area_info).setTag(bean);
            holder.getView(R.id.share_area_info).setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            ShareBean bean = (ShareBean) v.getTag();
            switch (v.getId()) {
                case R.id.share_title:
                    Intent intent = new Intent(ShareActivity.this, ProductDetailActivity.class);
                    // The post id is parsed to a long for the product detail screen.
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getId()));
                    startWindow(intent);
                    break;
                case R.id.share_icon:
                    // An avatar tap opens the user's page with their id, picture name and
                    // username.
                    Intent userIntent = new Intent(ShareActivity.this, UserParticipateActivity.class);
                    userIntent.putExtra("BUNDLE_KEY_PERSON_ID", Long.valueOf(bean.getUid()));
                    userIntent.putExtra("BUNDLE_KEY_PERSON_ICON_URL", bean.getImg());
                    userIntent.putExtra("BUNDLE_KEY_PERSON_NAEM", bean.getUsername());
                    startWindow(userIntent);
                    break;
                case R.id.share_area_info:
                    //嗮单详情
                    Intent detailIntent = new Intent(ShareActivity.this, ShareDetailActivity.class);
                    detailIntent.putExtra("BUNDLE_KEY_ShareDetail_ID", bean.getSd_id());
                    startWindow(detailIntent);
                    break;
            }
        }
    }
}
