/*
 * Drives a two-pane product browser: a left list of categories fetched with
 * HttpService.getCategory, and a right pull-to-refresh list of products fetched page by page with
 * HttpService.getTypeList, or with HttpService.searchList when a broadcast name matches no
 * category. Category taps and sort buttons first set the shared state (mSelectedPosition,
 * mCondition, mPageIndex, mLoadDataType) and then call setRefreshing, which reaches
 * onPullDownToRefresh and issues the request; pulling up asks for the next page. All product
 * responses arrive in onResponse, which parses them with Gson and then replaces or extends the
 * right list according to mLoadDataType. The product adapter opens ProductDetailActivity on image
 * or title taps, and passes add-to-cart taps to ActiveUtils before calling doAnim from the image
 * position.
 */
package lorrivo.main.weituo.com.yungouquanqiu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.wt.framework.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChild;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TypeCategoryBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.AnimationFragmentUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class AllFragment extends AnimationFragmentUtils implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<String>, View.OnClickListener {

    /**
     * Categories for the left list; once loaded, index 0 is the locally added 全部商品 entry, so
     * position 0 means all products.
     */
    private List<TypeCategoryBean> mHotWordsData = new ArrayList<TypeCategoryBean>();
    /**
     * Products for the right list; cleared by FirstLoad or RefreshLoad responses and appended to
     * by MoreLoad responses.
     */
    private List<TabIndexChildBean> mContentData = new ArrayList<TabIndexChildBean>();
    /**
     * Server page number, starting at 1; reset to 1 by every new query, raised by pull-up and
     * lowered again by onErrorResponse when a MoreLoad request fails.
     */
    private int mPageIndex = 1;
    private ContentAdapter mContentAdapter;
    /**
     * Index into mHotWordsData of the chosen category; 0 loads with id 0 instead of reading a
     * cateid, and HotWordsAdapter highlights this row.
     */
    private int mSelectedPosition;
    private HotWordsAdapter mWordsAdapter;
    private ListView mLvHotWords;
    private PullToRefreshListView mLvContent;

    /**
     * Sort code sent with getTypeList; the order buttons set it to 20, 30, 40, 50 or 60.
     * searchList does not send it, so searches ignore the chosen order.
     */
    private int mCondition = 10;
    /**
     * Decides whether the next successful response replaces the list (FirstLoad, RefreshLoad) or
     * extends it (MoreLoad).
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;

    private ActiveUtils mUtils;
    /**
     * Name of the chosen category; ContentAdapter shows a badge when it is 十元专区 or 限购专区, and a
     * search resets it to empty.
     */
    private String leftName = "";
    /**
     * When true, both pull directions re-run searchList with mSearchText instead of a category
     * load.
     */
    private boolean isSearch;
    private String mSearchText;

    @Override
    public int getContentView() {
        return R.layout.fragment_all;
    }

    @Override
    public void initBegin() {
        // ActiveUtils is built on the MainActivity instance and later takes the add-to-cart
        // inserts; the activity's iv_main_btn4 view is handed to initAnimation.
        mUtils = new ActiveUtils(MainActivity.getInstance());
        initAnimation(getActivity().findViewById(R.id.iv_main_btn4));
    }

    @Override
    public void initListener() {
        getView(R.id.home_goods_order_announce_time).setOnClickListener(this);
        getView(R.id.home_goods_order_favorate).setOnClickListener(this);
        getView(R.id.home_goods_order_sale_time).setOnClickListener(this);
        getView(R.id.home_goods_order_value_low2high).setOnClickListener(this);
        getView(R.id.home_goods_order_value_high2low).setOnClickListener(this);
    }

    /**
     * Price-order toggle; only the low2high button flips it, so the other order buttons leave it
     * as it is. Starting from false, the first price click sorts with 50 and the home_up icon, the
     * second with 60 and home_down.
     */
    private boolean isUpOrDown;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_goods_order_announce_time:
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                mCondition = 30;
                updateOrder(0);
                break;

            case R.id.home_goods_order_favorate:
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                mCondition = 20;
                updateOrder(1);
                break;

            case R.id.home_goods_order_sale_time:
                getViewIv(R.id.iv_show_price).setImageResource(R.drawable.up_down);
                mCondition = 40;
                updateOrder(2);
                break;

            case R.id.home_goods_order_value_low2high:
                isUpOrDown = !isUpOrDown;
                if (isUpOrDown) {
                    getViewIv(R.id.iv_show_price).setImageResource(R.drawable.home_up);
                    mCondition = 50;
                    updateOrder(3);
                } else {
                    getViewIv(R.id.iv_show_price).setImageResource(R.drawable.home_down);
                    mCondition = 60;
                    updateOrder(4);
                    // This runs after updateOrder(4), so 3 is the last index passed to
                    // changeOrdersTab in this branch.
                    changeOrdersTab(3);
                }
                break;

            case R.id.home_goods_order_value_high2low:
                // Uses the same code and order index as the descending price toggle, but leaves
                // isUpOrDown and the price icon unchanged.
                mCondition = 60;
                updateOrder(4);
                break;

            default:
                break;
        }
    }

    /**
     * The mode is narrowed to PULL_FROM_START before setRefreshing, so the library reports a
     * pull-down and onPullDownToRefresh reloads page 1 with the new mCondition; onResponse widens
     * the mode back to BOTH.
     */
    private void updateOrder(int index) {
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLvContent.setRefreshing(true);
        changeOrdersTab(index);
    }

    @Override
    public void resetPagerData() {
        // Clears both caches, fetches categories only if none are loaded yet, and then reloads the
        // product list through the refresh callback.
        VolleyUtils.clearCacheDir();
        ImageLoaderUtils.clearCacheDir();
        if (mHotWordsData.size() == 0) {
            getHotWordsList();
        }
        mLvContent.setRefreshing(true);
    }


    @Override
    public void updatePagerData(Intent data) {
        if (mHotWordsData.size() == 0) {
            getHotWordsList();
        }

        // Compares the broadcast name with the categories loaded so far. The first match with a
        // non-empty cateid selects that row, scrolls to it and loads page 1 of that category
        // directly, without the refresh header.
        String channelName = data.getStringExtra("BROAD_KEY_ALL_Channel_Name");
        for (int i = 0; i < mHotWordsData.size(); i++) {
            String name = mHotWordsData.get(i).getName();
            if (StringUtils.isNotEmpty(name) && name.equals(channelName)) {
                String cateid = mHotWordsData.get(i).getCateid();
                if (StringUtils.isNotEmpty(cateid)) {
                    isSearch = false;
                    leftName = name;
                    mLoadDataType = LoadDataType.FirstLoad;
                    mSelectedPosition = i;
                    mWordsAdapter.notifyDataSetChanged();
                    mLvHotWords.setSelection(i);
                    mPageIndex = 1;
                    loadAllList(Long.valueOf(cateid));
                    return;
                }
            }
        }
        // With no usable match, a non-empty name becomes a search query on page 1 with both pull
        // directions enabled; an empty name changes nothing.
        if (StringUtils.isNotEmpty(channelName)) {
            isSearch = true;
            leftName = "";
            mLoadDataType = LoadDataType.FirstLoad;
            mPageIndex = 1;
            mSearchText = channelName;
            mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
            searchList(channelName);
        }
    }

    @Override
    public void initView() {
        getViewTv(R.id.actionbar_tv_name).setText("全部商品");
        mLvHotWords = getView(R.id.lv_hotWordsList);
        mLvContent = getView(R.id.lv_content);
        initLeftListView();
        initRightListView();
    }

    @Override
    public void initEnd() {
        getHotWordsList();
        // mSelectedPosition is 0 here, so this loads the "all" category before the category list
        // has arrived.
        loadAllList(mSelectedPosition);
    }

    private void initLeftListView() {
        // The adapter is built over mHotWordsData, which stays empty until getHotWordsList fills
        // it.
        mWordsAdapter = new HotWordsAdapter(mHotWordsData);
        mLvHotWords.setAdapter(mWordsAdapter);

        // 时间控制每个view展示
        LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mLvHotWords.setLayoutAnimation(lac);

        mLvHotWords.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This only records the new category and page 1. setRefreshing then triggers
        // onPullDownToRefresh, which reads mSelectedPosition to choose the cateid.
        isSearch = false;
        mSelectedPosition = position;
        mPageIndex = 1;
        TypeCategoryBean bean = (TypeCategoryBean) mWordsAdapter.getItem(position);
        leftName = bean.getName();
        mLoadDataType = LoadDataType.RefreshLoad;
        mWordsAdapter.notifyDataSetChanged();
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLvContent.setRefreshing(true);
    }

    @Override
    public void onResponse(String response) {
        // Pull-up is re-enabled here because updateOrder and onItemClick narrow the mode to
        // pull-down only.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        refreshComplete();
        if (!StringUtils.isEmpty(response)) {
            // The two markers are compared as exact strings, so any other text goes on to the Gson
            // branch.
            if (response.equals("[{\"sum\":0,\"picarr\":false}]") || response.equals("[{\"sum\":1,\"picarr\":false}]")) {
                //服务器返回这两种内容时，代表当前无数据
                if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
                    mContentData.clear();
                    mContentAdapter.notifyDataSetChanged();
                }
                // With MoreLoad the pages already shown stay, so this only reports the end of the
                // list.
                toast("没有数据啦");
            } else {
                // Gson maps each array element to a TabIndexChild, and the result is then copied
                // into TabIndexChildBean objects. A parse failure is caught before the list is
                // touched.
                try {
                    //1.创建接收泛型的Type  2.获取fromJson方法  3.获取泛型的Type
                    TypeToken<List<TabIndexChild>> type = new TypeToken<List<TabIndexChild>>() {};
                    List<TabIndexChild> data = new Gson().fromJson(response, type.getType());
                    List<TabIndexChildBean> list = parseShowContent(data);
                    showContentDataAdapter(list);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies every TabIndexChild field, in constructor order, into a new TabIndexChildBean; the
     * output has the same length and order as the input.
     */
    private List<TabIndexChildBean> parseShowContent(List<TabIndexChild> data) {
        List<TabIndexChildBean> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            TabIndexChild child = data.get(i);
            TabIndexChildBean bean = new TabIndexChildBean(child.getId(), child.getSid(), child.getTitle(), child.getMoney(),
                    child.getZmoney(), child.getZhigou(), child.getYunjiage(), child.getZongrenshu(), child.getCanyurenshu(),
                    child.getShenyurenshu(), child.getQishu(), child.getThumb(), child.getPos(), child.getRenqi(), child.getTime(),
                    child.getQ_user(), child.getQ_user_code(), child.getQ_uid_a(), child.getQ_content(), child.getQ_counttime(),
                    child.getQ_end_time(), child.getQ_showtime(), child.getNewpos(), child.getPosthumb(), child.getQuyu(), child.getPage(),
                    child.getSum(), child.getPicarr(), child.getCateid());
            list.add(bean);
        }
        return list;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        toast("网络链接错误,请重新尝试!");
        refreshComplete();
        // A failed pull-up page is asked for again on the next pull up.
        if (mLoadDataType == LoadDataType.MoreLoad) {
            mPageIndex--;
        }
    }

    /**
     * On success the categories are parsed and handed to showHotLvDataAdapter. Failures go to this
     * fragment's onErrorResponse, which also rolls mPageIndex back if the last product load was
     * MoreLoad.
     */
    public void getHotWordsList() {
        HttpService.getCategory(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshComplete();
                try {
                    //1.创建接收泛型的Type  2.获取fromJson方法  3.获取泛型的Type
                    TypeToken<List<TypeCategoryBean>> type = new TypeToken<List<TypeCategoryBean>>() {};
                    List<TypeCategoryBean> list = new Gson().fromJson(response, type.getType());
                    showHotLvDataAdapter(list);
                } catch (Exception e) {
                    Log.e("error", "解析错误 " + e.getLocalizedMessage());
                }
            }
        }, this);
    }

    private void showHotLvDataAdapter(final List<TypeCategoryBean> list) {
        // Runs on mHandler. A null or empty list keeps the current categories; otherwise they
        // become 全部商品 at index 0 followed by the server list, so server item k shows at position
        // k+1.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    mHotWordsData.clear();
                    mHotWordsData.add(new TypeCategoryBean("0", "全部商品"));
                    mHotWordsData.addAll(list);
                    mWordsAdapter.notifyDataSetChanged();
                }
                // The zoom-in layout animation replays even when the categories did not change.
                mLvHotWords.startLayoutAnimation();
            }
        });

    }

    private void initRightListView() {
        mContentAdapter = new ContentAdapter(mContentData);
        mLvContent.setAdapter(mContentAdapter);

        // 时间控制每个view展示
        LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mLvContent.getRefreshableView().setLayoutAnimation(lac);

        mLvContent.setOnRefreshListener(this);
        // Both pull directions are enabled: pull-down reloads page 1, and pull-up fetches the next
        // page.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mPageIndex = 1;
        mLoadDataType = LoadDataType.RefreshLoad;
        if (isSearch) {
            searchList(mSearchText);
        } else {
            // Position 0 is the added all entry, so it loads with id 0 instead of parsing a
            // cateid.
            if (mSelectedPosition == 0) {
                loadAllList(0);
            } else {
                loadAllList(Long.valueOf(mHotWordsData.get(mSelectedPosition).getCateid()));
            }
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page advances before the request and is rolled back on a network error, not on an
        // empty result.
        mPageIndex++;
        mLoadDataType = LoadDataType.MoreLoad;
        if (isSearch) {
            searchList(mSearchText);
        } else {
            if (mSelectedPosition == 0) {
                loadAllList(0);
            } else {
                loadAllList(Long.valueOf(mHotWordsData.get(mSelectedPosition).getCateid()));
            }
        }
    }

    private void loadAllList(long id) {
        if (LoadDataType.FirstLoad == mLoadDataType) {
        }
        // Every category load sends the current sort code and page, and this fragment serves as
        // both the success and the error listener.
        HttpService.getTypeList(id, mCondition, mPageIndex, this, this);
    }

    private void searchList(String search) {
        if (LoadDataType.FirstLoad == mLoadDataType) {
        }
        // Search requests carry only the text and the page.
        HttpService.searchList(search, mPageIndex, this, this);
    }

    private void refreshComplete() {
        dismissProgress();
        // dismissProgress runs at once, while onRefreshComplete runs 100 ms later through
        // mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLvContent.onRefreshComplete();
            }
        }, 100);
    }

    private void showContentDataAdapter(List<TabIndexChildBean> list) {
        if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
            mContentData.clear();
        }
        int number = 0;
        if (list != null) {
            number = list.size();
        }
        // Items are appended in order until one has an empty zongrenshu; that item and all items
        // after it are dropped with a toast. For five items where the third is empty, only the
        // first two are added.
        if (number > 0) {
            for (int i = 0; i < list.size(); i++) {
                TabIndexChildBean childBean = list.get(i);
                if (childBean.getZongrenshu().length() > 0) {
                    mContentData.add(childBean);
                } else {
                    toast("没有数据啦");
                    break;
                }
            }
        }
        // The header is closed here at once, and again by the delayed call in refreshComplete.
        mLvContent.onRefreshComplete();
        mContentAdapter.notifyDataSetChanged();
        mLvContent.getRefreshableView().startLayoutAnimation();
    }

    /**
     * Builds product rows from view_all_goods_item; image and title taps share this adapter's
     * onClick, which finds the product through the bean stored as the view tag.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {
        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TabIndexChildBean bean = (TabIndexChildBean) mData.get(position);
            final ViewHolder holder = ViewHolder.get(convertView, getContext(), R.layout.view_all_goods_item);

            // The badge depends on the last category selected on the left (by a click or a
            // broadcast), not on the item itself; a search clears it.
            if ("十元专区".equals(leftName)) {
                ((ImageView) holder.getView(R.id.category_image)).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.category_image)).setImageResource(R.drawable.ten_money);
            } else if ("限购专区".equals(leftName)) {
                ((ImageView) holder.getView(R.id.category_image)).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.category_image)).setImageResource(R.drawable.limit_image);
            } else {
                ((ImageView) holder.getView(R.id.category_image)).setVisibility(View.INVISIBLE);
            }

            // Removes &nbsp; from the title and puts the issue number in front; qishu 12 with
            // title A&nbsp;B gives (第12期)AB.
            String title = bean.getTitle().replace("&nbsp;", "");
            ((TextView) holder.getView(R.id.home_class_goods_text1)).setText(String.format("(第%s期)%s", bean.getQishu(), title));

            // Progress is participants divided by total as doubles, truncated to a whole percent:
            // 30 of 120 gives 0.25, shown as 开奖进度25% with progress 25. A total of 0 does not
            // throw, and 0 of 0 gives NaN, which shows as 0.
            double percent = Double.valueOf(bean.getCanyurenshu()) / Double.valueOf(bean.getZongrenshu());
            ((TextView) holder.getView(R.id.home_class_goods_text2)).setText(String.format("开奖进度%d", (int) (percent * 100)) + "%");
            ((ProgressBar) holder.getView(R.id.home_class_goods_progress)).setProgress((int) (percent * 100));
            ((TextView) holder.getView(R.id.home_class_goods_text3)).setText(String.format("剩余 : %s", bean.getShenyurenshu()));
            ImageView pic = (ImageView) holder.getView(R.id.home_class_goods_image);
            // The thumbnail URL is a fixed host and upload folder followed by the bean's thumb
            // path.
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()), pic);
            pic.setTag(bean);
            pic.setOnClickListener(this);
            holder.getView(R.id.home_class_goods_text1).setTag(bean);
            holder.getView(R.id.home_class_goods_text1).setOnClickListener(this);

            holder.getView(R.id.home_class_goods_addCart).setTag(bean);
            // Inserts the tagged bean through ActiveUtils, then reads the image's position in the
            // window and passes its drawable and that position to doAnim.
            holder.getView(R.id.home_class_goods_addCart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabIndexChildBean bean = (TabIndexChildBean) v.getTag();
                    if (bean != null) {
                        mUtils.insert(bean);
                        int[] start_location = new int[2];
                        ImageView pic = (ImageView) holder.getView(R.id.home_class_goods_image);
                        pic.getLocationInWindow(start_location);// 获取点击商品图片的位置
                        Drawable drawable = pic.getDrawable();
                        doAnim(drawable, start_location);
                    }
                }
            });
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            TabIndexChildBean bean = (TabIndexChildBean) v.getTag();
            switch (v.getId()) {
                case R.id.home_class_goods_image:
                case R.id.home_class_goods_text1:
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    // The detail screen receives getIds parsed as a long under
                    // BUNDLE_KEY_SHOPPING_ID.
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getIds()));
                    startWindow(intent);
                    break;
            }
        }
    }

    /**
     * Draws category rows from view_hot_words_list_item; the four colours are looked up once, when
     * the adapter is built.
     */
    private class HotWordsAdapter extends CommonAdapter {
        private int color_white = getContext().getResources().getColor(R.color.white);
        private int color_black = getContext().getResources().getColor(R.color.black);
        private int color_hot_words = getContext().getResources().getColor(R.color.bg_selected_words_color);
        private int color_app = getContext().getResources().getColor(R.color.app_color);

        public HotWordsAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeCategoryBean bean = (TypeCategoryBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, getContext(), R.layout.view_hot_words_list_item);
            ((TextView) holder.getView(R.id.tv_content)).setText(bean.getName());
            // The highlighted row follows mSelectedPosition, so callers change it before
            // notifyDataSetChanged.
            if (mSelectedPosition == position) {
                holder.getView(R.id.ll_hot_words).setBackgroundColor(color_hot_words);
                ((TextView) holder.getView(R.id.tv_content)).setTextColor(color_app);
            } else {
                holder.getView(R.id.ll_hot_words).setBackgroundColor(color_white);
                ((TextView) holder.getView(R.id.tv_content)).setTextColor(color_black);
            }
            return holder.getConvertView();
        }
    }

}
