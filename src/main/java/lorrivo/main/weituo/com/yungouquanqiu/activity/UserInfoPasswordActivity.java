/*
 * Changes the current user's password, or sets an initial one when opened with BUNDLE_KEY_IS_INIT.
 * initViewData chooses the mode and the login data: the intent's BUNDLE_KEY_LOGIN_DATA when
 * present, otherwise the stored current user. updatePassword checks the lengths and that both new
 * entries match, then sends the old, new and repeated values. On an exact {"state":0} reply it
 * calls windowRightOut. When mIsInit is set, it also stores that login data as the current user
 * and opens MainActivity with a home tab id of 4.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.wt.framework.utils.SharedPreferencesUtils;

import java.io.Serializable;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class UserInfoPasswordActivity extends ActivityUtils {

    /**
     * True for either init extra. Only the BUNDLE_KEY_IS_INIT form changes the layout, but both
     * trigger storing the login data and opening MainActivity after success.
     */
    private boolean mIsInit;

    private LoginData mLoginData;

    @Override
    public int getContentView() {
        return R.layout.activity_user_info_password;
    }

    @Override
    public void initData() {
        // May be replaced in initViewData by login data passed in the intent.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("修改密码");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initViewData() {
        mIsInit = getIntent().getBooleanExtra("BUNDLE_KEY_IS_INIT", false);

        if(mIsInit){
            getView(R.id.ll_old_pwd).setVisibility(View.VISIBLE);
            // Init mode fills the old-password field with a fixed six-character value and hides
            // it. That value passes the length check in updatePassword and is sent as the old
            // password.
            getViewEt(R.id.password_et_old).setText("123456");
            getViewEt(R.id.password_et_old).setVisibility(View.GONE);
            getViewTv(R.id.actionbar_tv_name).setText("初始化密码");
            getViewEt(R.id.password_et_new).setHint("请输入初始化密码");
            getViewEt(R.id.password_et_new2).setHint("请再次输入初始化密码");
        }else {
            // BUNDLE_KEY_IS_INIT2 keeps the normal change-password layout but still sets mIsInit
            // for the post-success steps.
            mIsInit = getIntent().getBooleanExtra("BUNDLE_KEY_IS_INIT2", false);
        }

        Serializable serializableExtra = getIntent().getSerializableExtra("BUNDLE_KEY_LOGIN_DATA");

        // Intent data takes priority over the stored user; in init mode it is stored as current
        // only after the change succeeds.
        if(serializableExtra == null){
            mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        }else {
            mLoginData = (LoginData) serializableExtra;
        }

    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.password_btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_btn_confirm:
                updatePassword();
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }

    private void updatePassword() {
        String uid = mLoginData.getUserInfo().getUid();
        final String old = getViewEt(R.id.password_et_old).getText().toString();
        String new1 = getViewEt(R.id.password_et_new).getText().toString();
        String new2 = getViewEt(R.id.password_et_new2).getText().toString();

        // Each of the three fields needs at least 6 characters. For example, a 5-character old
        // password fails here even when both new entries match. Only after this are the new
        // entries compared.
        if (old.length() < 6 || new1.length() < 6 || new2.length() < 6) {
            toast("密码位数不能小于6位，请重新输入！");
        } else if (!new1.equals(new2)) {
            toast("两次密码输入不一致，请重新输入！");
        } else {
            showProgressDialog("请稍等...");
            HttpService.updateUserPassword(uid, old, new1, new2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    try {
                        if ("{\"state\":0}".equals(response)) {
                            toast("修改密码成功");
                            // windowRightOut runs before the optional MainActivity start, so in
                            // init mode this screen leaves and the main screen opens on tab id 4.
                            windowRightOut();
                            if(mIsInit){
                                SharedPreferencesUtils.setCurrentUserInfo(mLoginData);
                                Intent intent = new Intent(UserInfoPasswordActivity.this, MainActivity.class);
                                intent.putExtra("BUNDLE_KEY_HOME_TAB_ID", 4);
                                startWindow(intent);
                            }
                        } else {
                            // Every reply that is not an exact match is reported as a wrong old
                            // password; the server's text is only logged.
                            toast("您输入的旧密码有误,请重新输入！");
                        }
                        Log.e(TAG, "onResponse " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                }
            }, this);
        }

    }
}
