/*
 * Shows the user's consecutive sign-in count and lets them sign in for today. The login data read
 * in initBegin supplies the uid for both requests, so it must be loaded before initViewData
 * triggers getSign. A tap on the sign-in image posts today's sign-in, toasts the server's message
 * and calls getSign again. That refresh updates the count and disables the image once the server
 * reports that today is done.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.wt.framework.utils.SharedPreferencesUtils;

import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 用户签到
 */

public class UserSignInActivity extends ActivityUtils {
    /**
     * Read once, so getSign and the sign-in tap use the same uid without fetching the user again.
     */
    private LoginData mLoginData;

    @Override
    public int getContentView() {
        return R.layout.activity_user_sign_in;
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
        getViewTv(R.id.actionbar_tv_name).setText("签到");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

    }

    @Override
    public void initViewData() {
        super.initViewData();
        getSign();
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.sign_in_image).setOnClickListener(this);
    }

    /**
     * 获取连续签到天数及今日签到状态
     */
    private void getSign() {
        // Runs both on screen load and after each successful sign-in reply, so the dialog and the
        // request repeat each time.
        showProgressDialog("请稍等...");
        String uid = mLoginData.getUserInfo().getUid();
        HttpService.getSignTotal(uid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse " + response);
                // Dismissed before parsing, so a malformed body still clears the dialog.
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when total is missing or not numeric, which skips both the
                    // label and the status check. For example, {"total":3,"code":"1"} sets "您已连续签到
                    // 3 天" and locks the button.
                    int total = jsonObject.getInt("total");
                    getViewTv(R.id.sign_in_days).setText(String.format("您已连续签到  %d 天", total));
                    String code = jsonObject.getString("code");
                    // Code "1" marks today as already signed, so the image is swapped and disabled
                    // against repeat taps; nothing here re-enables it.
                    if ("1".equals(code)) {
                        getViewIv(R.id.sign_in_image).setImageResource(R.drawable.signbtn1);
                        getViewIv(R.id.sign_in_image).setEnabled(false);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }


        }, this);
    }

    /**
     * 点击签到按钮时签到,点击返回时关闭
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_image:
                showProgressDialog("正在签到...");
                // Uses the uid read at startup; request failures go to the activity, passed as the
                // error listener.
                HttpService.SignToday(mLoginData.getUserInfo().getUid(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        String msg;
                        try {
                            msg = new JSONObject(response).getString("msg");
                            toast(msg);
                            // The count is refreshed only when the reply has a msg field; a reply
                            // without one throws first, so the label and button stay as they were.
                            getSign();
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");

                        }
                    }


                }, this);
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }
}
