/*
 * Shows one shared-order post, chosen by an id from the launching intent, together with its list
 * of replies, and lets the signed-in user post a new reply. Each onResume calls getShareDetail,
 * which fetches the post, parses it with Gson into mDetailBean, fills the header views through
 * updateViewData and refreshes the reply list that ContentAdapter renders. The click handlers for
 * the poster's icon and the product area read mDetailBean, so they do nothing until a fetch has
 * parsed. sendDiscuss posts a reply and, on success, runs getShareDetail again to show it.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ShareDetailBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 晒单详情
 */
public class ShareDetailActivity extends ActivityUtils {

    /**
     * Null until the first response parses; onClick and sendDiscuss check it before use.
     */
    private ShareDetailBean mDetailBean;

    private ListView mLvContent;

    private ContentAdapter mContentAdapter;

    /**
     * Handed to ContentAdapter in initView and refreshed in place with clear and addAll, never
     * reassigned.
     */
    private List<ShareDetailBean.HuifuBean> mHuifuBeanList = new ArrayList<>();

    /**
     * Photo slots in display order: the i-th entry of the photo list goes into shareImgs[i].
     */
    private int[] shareImgs = new int[]{R.id.share_image1, R.id.share_image2, R.id.share_image3, R.id.share_image4, R.id.share_image5};

    /**
     * Read once in initBegin; sendDiscuss takes the commenting user's uid from it.
     */
    private LoginData mLoginData;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume reloads the post and replies whenever the user comes back
        // from another screen.
        getShareDetail();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_share_detail;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("\u55ee\u5355\u8be6\u60c5");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        mLvContent = getView(R.id.lv_huifu);
        mContentAdapter = new ContentAdapter(mHuifuBeanList);
        mLvContent.setAdapter(mContentAdapter);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.share_detail_icon).setOnClickListener(this);
        getView(R.id.ll_productetail).setOnClickListener(this);
        getView(R.id.discuss_send).setOnClickListener(this);
    }

    private void getShareDetail() {
        // The id arrives as a string extra, and the key must match the one the launching screen
        // used.
        String shaidanId = getIntent().getStringExtra("BUNDLE_KEY_ShareDetail_ID");
        showProgressDialog("请稍等...");
        HttpService.getShaiDandetail(shaidanId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "onResponse " + s);
                dismissProgress();
                try {
                    // Any exception from here on, including one thrown inside updateViewData,
                    // skips the remaining steps and is only logged, so the reply list and count
                    // may keep earlier values.
                    mDetailBean = new Gson().fromJson(s, ShareDetailBean.class);
                    updateViewData(mDetailBean);
                    //http data
                    mHuifuBeanList.clear();
                    mHuifuBeanList.addAll(mDetailBean.getHuifu());
                    mContentAdapter.notifyDataSetChanged();
                    //评论数高亮
                    SpannableString ss = new SpannableString(String.format("共%d条评论", mHuifuBeanList.size()));
                    if (mHuifuBeanList.size() != 0) {
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), 1, String.valueOf(mHuifuBeanList.size()).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // With no replies the single digit "0" sits at index 1, so the span 1 to 2
                        // colors it, the same range the other branch would give.
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    getViewTv(R.id.share_discuss_cnt).setText(ss);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);

    }

    private void updateViewData(ShareDetailBean detailBean) {
        //set icon
        ImageView pic = getView(R.id.share_detail_icon);
        // Image URLs are built by joining a fixed base, the uploads folder and the file name from
        // the response.
        ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", detailBean.getShaidan().getImg()), pic);
        //set user title
        ((TextView) getView(R.id.share_detail_user)).setText(String.format("用户名：%s", detailBean.getShaidan().getUsername()));
        //set user goods title
        String title = detailBean.getShaidan().getTitle().replace("&nbsp;", "");
        ((TextView) getView(R.id.share_goods)).setText(String.format("获得商品：%s", title));
        //set other info
        ((TextView) getView(R.id.share_info1)).setText(String.format("幸运号码：%s", detailBean.getShaidan().getQ_user_code()));
        ((TextView) getView(R.id.share_info2)).setText(String.format("本期参与：%s", detailBean.getBenqicangyu()));
        ((TextView) getView(R.id.share_info3)).setText(String.format("揭晓时间：%s", mDateFormat2.format(Long.valueOf(detailBean.getShaidan().getQ_end_time().replace(".", "")))));
        //set share content
        ((TextView) getView(R.id.share_title)).setText(detailBean.getShaidan().getSd_title());
        ((TextView) getView(R.id.share_time)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(detailBean.getShaidan().getSd_time()) * 1000)));
        ((TextView) getView(R.id.share_sub_title)).setText(detailBean.getShaidan().getSd_content());
        //set share content img
        String sd_photolist = detailBean.getShaidan().getSd_photolist();
        // Photo file names come as one ';'-separated string. When it is empty, the slots keep the
        // visibility set in the layout.
        if (StringUtils.isNotEmpty(sd_photolist)) {
            String[] split = sd_photolist.split(";");
            // The loop indexes shareImgs by photo position, so at most five photos are shown;
            // further entries are left out.
            for (int i = 0; i < split.length && i < shareImgs.length; i++) {
                ImageView sharePic = getView(shareImgs[i]);
                // Slots are only ever made visible here. A reload with fewer photos does not hide
                // the slots shown before.
                sharePic.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", split[i]), sharePic);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_detail_icon: {
                if (mDetailBean != null) {
                    ShareDetailBean.ShaidanBean shaidanBean = mDetailBean.getShaidan();
                    Intent personIntent = new Intent(this, UserParticipateActivity.class);
                    // The poster's uid is sent as a long, so the string must parse with
                    // Long.valueOf.
                    personIntent.putExtra("BUNDLE_KEY_PERSON_ID", Long.valueOf(shaidanBean.getUid()));
                    personIntent.putExtra("BUNDLE_KEY_PERSON_ICON_URL", shaidanBean.getImg());
                    personIntent.putExtra("BUNDLE_KEY_PERSON_NAEM", shaidanBean.getUsername());
                    startWindow(personIntent);
                }

            }
            break;
            case R.id.ll_productetail: {
                if (mDetailBean != null) {
                    Intent intent = new Intent(this, ProductDetailActivity.class);
                    // The product screen is opened with the post's id field as the shopping id.
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(mDetailBean.getShaidan().getId()));
                    startWindow(intent);
                }
            }
            break;
            case R.id.discuss_send: {
                sendDiscuss();
            }
            break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }

    private void sendDiscuss() {
        String discuss = getViewEt(R.id.discuss_input).getText().toString();
        // Length is checked before mDetailBean, so text under 15 characters is rejected even when
        // the post has not loaded.
        if (discuss.length() < 15) {
            toast("评论内容最少为15个字符");
        } else if (mDetailBean == null) {
            toast("评论数据异常,请返回！");
        } else {
            showProgressDialog("正在评论...");
            String sd_id = mDetailBean.getShaidan().getSd_id();
            String uid = mLoginData.getUserInfo().getUid();
            HttpService.sendPinglun(sd_id, uid, discuss, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissProgress();
                    try {
                        // Only a reply exactly equal to {"state":0} counts as success. Any other
                        // text, including the same JSON with added whitespace, shows the failure
                        // toast.
                        if ("{\"state\":0}".equals(s)) {
                            toast("评论成功");
                            // The input is cleared, and the detail refetched, only on success, so
                            // a failed reply keeps the typed text.
                            getShareDetail();
                            getViewEt(R.id.discuss_input).setText("");
                        } else {
                            toast("评论失败");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                }
            }, this);
        }
    }

    private class ContentAdapter extends CommonAdapter {

        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareDetailBean.HuifuBean huifuBean = (ShareDetailBean.HuifuBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, ShareDetailActivity.this, R.layout.view_record_detail_share_list_item);
            ((TextView) holder.getView(R.id.discuss_user)).setText(huifuBean.getUsername());
            ((TextView) holder.getView(R.id.discuss_content)).setText(huifuBean.getSdhf_content());
            ((TextView) holder.getView(R.id.discuss_time)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(huifuBean.getSdhf_time()) * 1000)));
            ImageLoader.getInstance().displayImage(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", huifuBean.getSdhf_img()), (ImageView) holder.getView(R.id.discuss_icon));
            return holder.getConvertView();
        }
    }
}
