/*
 * Shows the signed-in user's page, drawing the name, balance, score and avatar from the login data
 * kept in SharedPreferences, plus a grid of menu entries and buttons that open other screens. The
 * first onResume draws straight from that stored data. Later resumes and pull-to-refresh ask the
 * server through HttpService.getInformation, write the returned user info back into storage and
 * redraw through initViewData. refreshComplete closes the progress and refresh indicator on the
 * success path, the no-user path and the Volley error path. It relies on mHandler, which initBegin
 * creates.
 */
package lorrivo.main.weituo.com.yungouquanqiu.fragment;

import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.CommissionActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.DiscoverActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ExtActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.IndianaRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MuiltPartakeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSettingsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSignInActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSingleActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WinningRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.FragmentUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class UserFragment extends FragmentUtils implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Only onRefresh changes this, setting it to RefreshLoad; getUserInfo compares it against
     * FirstLoad.
     */
    private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
    private GridView mGvOptions;
    private SimpleAdapter mOptionsAdapter;
    /**
     * Created in initBegin and used only by refreshComplete to close the refresh header after a
     * delay.
     */
    private Handler mHandler;
    /**
     * One-shot flag, so only the very first onResume skips the network and draws from stored data.
     */
    private boolean isInit = true;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume shows cached data at once. Every later resume (for example, returning
        // from UserSettingsActivity) fetches fresh user info from the server.
        if (isInit) {
            isInit = false;
            initViewData();
        } else {
            getUserInfo();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_user;
    }

    @Override
    public void initBegin() {
        mHandler = new Handler();
    }

    @Override
    public void initView() {
        mPullToRefreshScrollView = getView(R.id.user_scrollView);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        mGvOptions = getView(R.id.gridview);

        initOptions();
    }

    @Override
    public void initViewData() {
        // Missing login data, missing user info or a null uid all fall through to clearing the
        // stored user, so a partial record is not kept.
        LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();

        if (loginData != null) {
            LoginData.UserInfoBean userInfo = loginData.getUserInfo();
            if (userInfo != null && userInfo.getUid() != null) {
                String username = userInfo.getUsername();
                String mobile = userInfo.getMobile();
                String email = userInfo.getEmail();
                // The nickname falls back from username, to the mobile number passed through
                // encryptionPhone, to email, which is used even when it is empty.
                if (StringUtils.isNotEmpty(username)) {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", username));
                } else if (StringUtils.isNotEmpty(mobile)) {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", encryptionPhone(mobile)));
                } else {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", email));
                }
                SpannableString ss = new SpannableString(String.format("可用余额：%s", userInfo.getMoney()));
                // The colour span starts at index 5, which is the length of the prefix "可用余额：".
                // With money "12.5", the text is 10 characters long and only "12.5" (indexes 5 to
                // 9) is coloured.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), 5, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getViewTv(R.id.user_remain_money).setText(ss);
                getViewTv(R.id.user_jifen).setText(loginData.getUserInfo().getScore());

                String img = userInfo.getImg();
                // A relative image path, such as "a.jpg", gets the site host and uploads folder
                // put in front of it. The rewritten URL is saved back to storage, so later calls
                // find "http" in it and skip this step.
                if (!img.contains("http")) {
                    userInfo.setImg(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", img));
                    SharedPreferencesUtils.setCurrentUserInfo(loginData);
                    img = userInfo.getImg();
                }
                ImageLoaderUtils.loaderDefaultPic(img, getViewIv(R.id.user_icon));
                return;
            }
        }
        // Reached only when no usable user is stored.
        SharedPreferencesUtils.clearCurrentUserInfo();
    }

    @Override
    public void resetPagerData() {
        VolleyUtils.clearCacheDir();
        ImageLoaderUtils.clearPicCache();
    }

    @Override
    public void initListener() {
        // 设置
        getView(R.id.user_settings).setOnClickListener(this);
        // 头像
        getView(R.id.user_icon).setOnClickListener(this);
        // 昵称
        getView(R.id.user_nickName).setOnClickListener(this);
        // 用户详情
        getView(R.id.user_remain_money).setOnClickListener(this);
        // 充值
        getView(R.id.rechargeBtn).setOnClickListener(this);
        // 公告
        getView(R.id.user_notice).setOnClickListener(this);
        // 佣金
        getView(R.id.user_yongjin_linear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The avatar, the nickname and the balance all lead to the same profile screen.
        switch (v.getId()) {
            case R.id.user_icon:
            case R.id.user_nickName:
            case R.id.user_remain_money:
                startWindow(UserInfoActivity.class);
                break;

            case R.id.user_notice:
                startWeb("最新公告", "http://shop.example/letgo/set/set-gonggao.html?nomune=1");
                break;

            case R.id.user_settings:
                // Settings opens only while a stored user with user info exists. Otherwise the tap
                // does nothing.
                LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                if (loginData != null && loginData.getUserInfo() != null) {
                    startWindow(UserSettingsActivity.class);
                }
                break;

            case R.id.rechargeBtn:
                startWindow(RechargeActivity.class);
                break;

            case R.id.user_yongjin_linear:
                startWindow(CommissionActivity.class);
                break;
        }
    }

    private void initOptions() {
        // Titles and icons are paired by index, so the two arrays must list entries in the same
        // order. A missing icon resolves to resource id 0.
        String[] titles = getResources().getStringArray(R.array.home_user_labels);
        TypedArray icons = getResources().obtainTypedArray(R.array.home_user_icon);

        List<HashMap<String, Object>> shareList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The keys "Image" and "Title" must match the from-array given to SimpleAdapter below,
            // which binds them to iv_shared and tv_title.
            map.put("Image", icons.getResourceId(i, 0));
            map.put("Title", titles[i]);
            shareList.add(map);
        }
        // The TypedArray is read fully into the maps before it is recycled, because it cannot be
        // used afterwards.
        icons.recycle();

        mOptionsAdapter = new SimpleAdapter(getContext(),
                shareList, R.layout.view_user_options_item,
                new String[]{"Image", "Title"},
                new int[]{R.id.iv_shared, R.id.tv_title});
        mGvOptions.setAdapter(mOptionsAdapter);
        mGvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Dispatch is on the label text, not on position. A label renamed in the string
                // array without a matching case here falls to the default toast.
                String title = (String) ((HashMap<String, Object>) mOptionsAdapter.getItem(position)).get("Title");
                switch (title) {
                    case "充值记录":
                        startWindow(RechargeRecordActivity.class);
                        break;

                    case "我的佣金":
                        startWindow(CommissionActivity.class);
                        break;

                    case "可用积分":
                        // With no stored user, or an empty score, this shows "0".
                        LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                        String score = loginData == null || loginData.getUserInfo() == null ? null : loginData.getUserInfo().getScore();
                        score = StringUtils.isEmpty(score) ? "0" : score;
                        toast("可用积分：" + score);
                        break;

                    case "乐购记录":
                        startWindow(IndianaRecordsActivity.class);
                        break;

                    case "中奖记录":
                        startWindow(WinningRecordActivity.class);
                        break;

                    case "我的晒单":
                        startWindow(UserSingleActivity.class);
                        break;

                    case "收货地址":
                        startWindow(UserInfoAddressActivity.class);
                        break;

                    case "每日签到":
                        startWindow(UserSignInActivity.class);
                        break;

                    case "二维码分享":
                        startWindow(ExtActivity.class);
                        break;

                    case "发现":
                        startWindow(DiscoverActivity.class);
                        break;

                    case "多期参与":
                        startWindow(MuiltPartakeActivity.class);
                        break;

                    // Labels with no matching case show a placeholder toast instead of opening a
                    // screen.
                    default:
                        toast("开发中..");
                        break;
                }
            }
        });
    }

    private void getUserInfo() {
        LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();

        // With no stored user nothing is requested, and a pull-to-refresh started here is ended.
        if (loginData != null && loginData.getUserInfo() != null) {
            if (mLoadDataType == LoadDataType.FirstLoad) {

            }

            String uid = loginData.getUserInfo().getUid();
            // The fragment itself is the error listener, so network failures reach onErrorResponse
            // below, which ends the refresh.
            HttpService.getInformation(uid, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    refreshComplete();
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only the "userInfo" object of the response is mapped by Gson into a
                        // UserInfoBean. If parsing throws, the stored data and the views stay as
                        // they were.
                        LoginData.UserInfoBean userInfoBean = new Gson().fromJson(object.getJSONObject("userInfo").toString(), LoginData.UserInfoBean.class);

                        // The fresh user info replaces the one in the stored login data, and the
                        // whole LoginData is saved. initViewData then redraws the views from
                        // storage.
                        loginData.setUserInfo(userInfoBean);
                        SharedPreferencesUtils.setCurrentUserInfo(loginData);

                        initViewData();
                    } catch (Exception e) {

                    }
                    dismissProgress();
                }
            }, this);
        } else {
            refreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Marks the load as a manual refresh before reusing the same fetch as a later resume.
        mLoadDataType = LoadDataType.RefreshLoad;

        getUserInfo();
    }

    private void refreshComplete() {
        dismissProgress();
        // The pull-to-refresh header is closed 100 ms later through mHandler, not on the spot. The
        // progress dialog is dismissed at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }, 100L);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // The base handler only dismisses progress. This also closes an open pull-to-refresh
        // header.
        refreshComplete();
    }
}
