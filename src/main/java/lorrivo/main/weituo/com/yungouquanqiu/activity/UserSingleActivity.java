/*
 * Shows the signed-in user's own share posts in a two-way pull-to-refresh list, fetched page by
 * page, and fills the list's empty view with a horizontal recommendation strip. initBegin stores a
 * Handler and the saved login data, initView wires the list and its empty view, initViewData
 * requests the first page and initEnd requests the recommendations. A pull-down resets mPager to 1
 * and replaces the rows, and a pull-up raises mPager and appends. mLoadDataType is set before each
 * request, and the shared response handler reads it to decide whether to clear mContentData;
 * onErrorResponse reads it to undo a failed page step.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ShareBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 我的晒单
 */
public class UserSingleActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView mPullToRefreshListView;
    private Handler mHandler;
    private ContentAdapter mContentAdapter;
    private RecyclerViewAdapter mRecyclerAdapter;
    private LoginData mLoginData;

    /**
     * Page sent with the next list request; 1-based, reset by pull-down, raised by pull-up and
     * lowered again when a pull-up request fails.
     */
    private int mPager = 1;
    /**
     * Rows shown by ContentAdapter; this same list object is handed to the adapter, and the
     * response handler clears or appends to it before notifying.
     */
    private List<ShareBean> mContentData = new ArrayList<ShareBean>();
    /**
     * Kind of the request in flight; it stays FirstLoad until the first pull, so only the opening
     * request shows a progress dialog.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;

    /**
     * Recommendation items for the empty-view strip; passed to RecyclerViewAdapter in initView and
     * appended to by getLikeList.
     */
    private List<LikeBean> mLikeData = new ArrayList<LikeBean>();

    @Override
    public int getContentView() {
        return R.layout.activity_user_single;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // refreshComplete posts to this handler, so it must exist before any list response or
        // error arrives.
        mHandler = new Handler();
        // getListInfo reads the uid from this object, so a saved user record is expected whenever
        // this screen opens.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(
                R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);

        getViewTv(R.id.actionbar_tv_name).setText("晒单记录");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        // Inflated without a parent and then given to the list as its empty view, so its
        // recommendation strip and button appear only while the list has no rows.
        View emptyView = View.inflate(this, R.layout.view_emptylist_cart, null);

        /*---列表数据为空时的提示视图--*/
        RecyclerView recyclerView = (RecyclerView) emptyView.findViewById(R.id.recyclerview_horizontal);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The horizontal layout makes the recommendations scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        mRecyclerAdapter = new RecyclerViewAdapter(this, mLikeData);
        recyclerView.setAdapter(mRecyclerAdapter);

        ((ImageView) emptyView.findViewById(R.id.no_goods_image))
                .setImageResource(R.drawable.no_record_share_image);
        ((TextView) emptyView.findViewById(R.id.no_goods_value))
                .setText("亲，暂无晒单记录哦");
        ((TextView) emptyView.findViewById(R.id.no_goods_but))
                .setText("立即乐购");
        // The activity's own onClick handles this button and opens the all-goods screen.
        emptyView.findViewById(R.id.no_goods_but).setOnClickListener(this);

        mPullToRefreshListView = getView(R.id.par_list);
        mContentAdapter = new ContentAdapter(mContentData);
        mPullToRefreshListView.setAdapter(mContentAdapter);
        mPullToRefreshListView.setEmptyView(emptyView);
        // A pull-down calls onPullDownToRefresh and a pull-up calls onPullUpToRefresh.
        mPullToRefreshListView.setOnRefreshListener(this);
        // 两端刷新
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initViewData() {
        getListInfo();  //获取我的晒单列表
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        super.initEnd();

        // This request runs independently of the list request, and neither response waits for the
        // other.
        getLikeList();  //猜你喜欢
    }

    /**
     * 获取猜你喜欢列表
     */
    private void getLikeList() {
        // The body is parsed as a JSON array of LikeBean, and the items are appended before the
        // strip is redrawn. A parse failure is only logged and leaves the strip unchanged. Errors
        // go to the same onErrorResponse as the list request.
        HttpService.getLikeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes any open progress dialog, including the one shown by the first list
                // request.
                dismissProgress();

                try {
                    Type listType = new TypeToken<List<LikeBean>>() {
                    }.getType();
                    List<LikeBean> list = new Gson().fromJson(response, listType);
                    mLikeData.addAll(list);
                    mRecyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, UserSingleActivity.this);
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
     * 获取列表数据
     */
    private void getListInfo() {

        // Only the opening load shows a blocking dialog; pulls rely on the list's own refresh
        // indicator.
        if (mLoadDataType == LoadDataType.FirstLoad) {
            showProgressDialog("请稍等...");
        }

        String uid = mLoginData.getUserInfo().getUid();
        // mPager is sent with this request, but the handler reads mLoadDataType only when the
        // response arrives. If a second pull happens before then, it changes how the first
        // response is merged.
        HttpService.getMyShaiDanList(uid, mPager, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse " + response);
                        // This runs before any check, so the pull indicator and the dialog reset
                        // even for an empty or unparseable response.
                        refreshComplete();
                        try {
                            // A body shorter than 15 characters is treated as no data. A toast is
                            // shown, and the list is neither cleared nor notified.
                            if (response.length() < 15) {
                                toast("暂无数据");
                                return;
                            }

                            // A first load or a pull-down replaces the rows, while MoreLoad keeps
                            // them and appends. The clear runs before parsing, so if a replacing
                            // response fails to parse, the list ends up empty.
                            if (mLoadDataType == LoadDataType.FirstLoad
                                    || mLoadDataType == LoadDataType.RefreshLoad) {
                                mContentData.clear();
                            }

                            Type listType = new TypeToken<List<ShareBean>>() {
                            }.getType();
                            // Gson maps the body, a JSON array, to ShareBean objects; a body that
                            // isn't such an array throws into the catch below.
                            List<ShareBean> listContent = new Gson().fromJson(response, listType);
                            mContentData.addAll(listContent);

                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                        }
                        // This runs after both success and a parse failure, so the adapter always
                        // matches mContentData after a clear.
                        mContentAdapter.notifyDataSetChanged();
                        dismissProgress();
                    }
                }, this
        );
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarting at page 1 with RefreshLoad makes the handler discard the current rows once
        // the new page arrives.
        mPager = 1;
        mLoadDataType = LoadDataType.RefreshLoad;
        getListInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number advances before the response arrives. It is rolled back on error but not
        // on an empty page, so after an empty page the next pull-up asks for the page after it.
        mPager++;
        // MoreLoad makes the handler append, and tells onErrorResponse to undo the increment
        // above.
        mLoadDataType = LoadDataType.MoreLoad;
        getListInfo();
    }

    /**
     * 刷新完成
     */
    private void refreshComplete() {
        dismissProgress();
        // The refresh indicator is ended 100 ms after the response rather than inside the
        // callback, through the handler created in initBegin.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first, and then the indicator and the dialog reset as
        // they would after a normal response.
        super.onErrorResponse(error);
        refreshComplete();
        // The failed page is asked for again on the next pull-up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPager--;
        }
    }

    /**
     * 列表数据适配器
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {

        //晒单图片位置ID数组
        private int[] shareImgs = new int[]{R.id.share_image1,
                R.id.share_image2, R.id.share_image3};

        /**
         * The activity passes mContentData, which becomes the base class's mData, so changes to
         * that list show after notifyDataSetChanged.
         */
        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareBean bean = (ShareBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, UserSingleActivity.this, R.layout.view_share_list_item);

            ImageView pic = (ImageView) holder.getView(R.id.share_icon);
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s","http://mall.example/","statics/uploads/",bean.getImg()), pic);

            ((TextView) holder.getView(R.id.share_user)).setText(bean.getUsername());
            // Only the literal "&nbsp;" entity is removed from the title; other entities are shown
            // as they are.
            String title = bean.getTitle().replace("&nbsp;", "");
            ((TextView) holder.getView(R.id.share_title)).setText(title);
            ((TextView) holder.getView(R.id.share_sub_title)).setText(bean.getSd_content());
            ((TextView) holder.getView(R.id.share_time)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(bean.getSd_time()) * 1000)));
            ((TextView) holder.getView(R.id.share_discuss_cnt)).setText(bean.getSd_ping());

            //处理晒单图片
            String sd_photolist = bean.getSd_photolist();
            // Every slot starts hidden, so a recycled row shows none of the previous row's photos.
            for (int shareImg : shareImgs) {
                holder.getView(shareImg).setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(sd_photolist)) {
                // Photo names are separated by semicolons; for example, "a.jpg;b.jpg" yields two
                // entries.
                String[] split = sd_photolist.split(";");

                for (int i = 0; i < shareImgs.length; i++) {
                    ImageView sharePic = (ImageView) holder.getView(shareImgs[i]);

                    // With two entries, slots 0 and 1 are filled and the loop stops at i == 2,
                    // leaving the third slot hidden; with four or more entries, only the first
                    // three are shown.
                    if (split.length == i) {
                        sharePic.setVisibility(View.GONE);
                        break;
                    }
                    sharePic.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s","http://mall.example/","statics/uploads/",split[i]), sharePic);
                }
            }

            // Each clickable view carries its row's bean as a tag, so one onClick serves all rows.
            // The tags are reset on every bind, so recycled views point at the current row.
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
            // The tag set in getView identifies the row, and the view id picks the target. The
            // title opens the product detail by id, and the avatar opens that user's participation
            // page with their uid, image and name. The area info opens the share detail by sd_id.
            ShareBean bean = (ShareBean) v.getTag();
            switch (v.getId()) {
                case R.id.share_title:
                    Intent intent = new Intent(UserSingleActivity.this, ProductDetailActivity.class);
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getId()));
                    startWindow(intent);
                    break;
                case R.id.share_icon:
                    Intent participateIntent = new Intent(UserSingleActivity.this, UserParticipateActivity.class);
                    participateIntent.putExtra("BUNDLE_KEY_PERSON_ID", Long.valueOf(bean.getUid()));
                    participateIntent.putExtra("BUNDLE_KEY_PERSON_ICON_URL", bean.getImg());
                    participateIntent.putExtra("BUNDLE_KEY_PERSON_NAEM", bean.getUsername());
                    startWindow(participateIntent);
                    break;
                case R.id.share_area_info:
                    Intent detailIntent = new Intent(UserSingleActivity.this, ShareDetailActivity.class);
                    detailIntent.putExtra("BUNDLE_KEY_ShareDetail_ID", bean.getSd_id());
                    startWindow(detailIntent);
                    break;
            }
        }
    }
}
