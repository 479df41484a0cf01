/*
 * Phone-binding screen: it sends an SMS code to a number and, with that code, binds the number to
 * a user's uid. initBegin must run first, because it picks the LoginData from the intent extra or
 * the stored current user; it also sets isChangePwd when the extra is present. On a successful
 * check the user record is replaced, saved and the screen closes. On the social-login path a
 * password screen then opens.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.io.Serializable;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.MobileCheckBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**验证手机号的界面*/
public class UserRegisterAuthenticationActivity extends ActivityUtils{

    /**
     * Supplies the uid for validate. On success it is updated and saved as the current user.
     */
    private LoginData mLoginData;
    /**
     * True only when LoginData came in the intent extra. It then decides whether a password screen
     * follows binding.
     */
    private boolean isChangePwd;

    @Override
    public int getContentView() {
        return R.layout.activity_user_register_authentication;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        Serializable serializable = getIntent().getSerializableExtra("BUNDLE_KEY_LOGIN_DATA");
        if (serializable == null) {//未传入登录数据,使用当前用户
            // The stored user info is cast to LoginData, so it must have been saved as one.
            mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        } else {//第三方登录未绑定账号
            mLoginData = (LoginData) serializable;
            isChangePwd = true;
        }
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("手机认证");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.get_code_new).setOnClickListener(this);
        getView(R.id.btn_validate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.get_code_new:
                // Unlike the register screen, the number is not checked for prior registration
                // before the SMS is sent.
                String mobile = getViewEt(R.id.new_tel_email).getText().toString();
                if (!StringUtils.isMobile(mobile)) {
                    toast("输入的手机号码不正确,请重试！");
                    return;
                }
                showProgressDialog("发送验证码中...");
                HttpService.sendMobileSMS(mobile, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String json = response.replace("\t","");
                        dismissProgress();
                        try {
                            // Only an exact "{\"code\":0}" after tab removal counts as sent and
                            // starts the lockout.
                            if ("{\"code\":0}".equals(json)) {
                                mCountDownTimer.cancel();
                                mCountDownTimer.start();
                                toast("验证码发送成功,请留意短信通知!");
                            } else {
                                toast("验证码发送失败,请稍后重试！");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                        }
                    }
                }, this);
                break;
            case R.id.btn_validate:
                validate();
                break;
        }
    }

    /**手机认证*/
    private void validate() {
        // The uid comes from whichever LoginData initBegin chose.
        String uid = mLoginData.getUserInfo().getUid();
        final String mobile = getViewEt(R.id.new_tel_email).getText().toString();
        if (!StringUtils.isMobile(mobile)) {
            toast("输入的手机号码不正确,请重试！");
            return;
        }
        String code = getViewEt(R.id.code_sms_email_new).getText().toString();
        // Only a minimum of four characters is enforced. "12345" passes, and the server checks the
        // code itself.
        if(code.length()<4) {
            toast("验证码输入位数有误！");
            return;
        }
        showProgressDialog("请稍等....");
        HttpService.MobileCheck(uid, mobile, code, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse " + response);
                dismissProgress();
                try {
                    // Replies shorter than 20 characters are treated as failure without parsing.
                    if (response.length() < 20) {
                        toast("绑定手机号码失败,请稍后重试!");
                    } else {
                        MobileCheckBean mobileCheckBean = new Gson().fromJson(response, MobileCheckBean.class);
                        if (mobileCheckBean.getState() == 0) {
                            toast("绑定号码成功!");
                            // The server's user info replaces the old one, then the mobile is set
                            // to the number typed here. This happens before saving so the stored
                            // user carries the bound number.
                            mLoginData.setUserInfo(mobileCheckBean.getUserInfo());
                            mLoginData.getUserInfo().setMobile(mobile);
                            SharedPreferencesUtils.setCurrentUserInfo(mLoginData);
                            // This screen is closed before the password screen is started.
                            windowRightOut();
                            if (isChangePwd) {//第三方登录未绑定手机号码
                                // A password flag of 0 opens the password screen with the init
                                // flag and the LoginData. Any other value sends only the second
                                // flag.
                                if (mobileCheckBean.getPassword() == 0) {//没设置密码
                                    Intent intent = new Intent(UserRegisterAuthenticationActivity.this,UserInfoPasswordActivity.class);
                                    intent.putExtra("BUNDLE_KEY_IS_INIT",true);
                                    intent.putExtra("BUNDLE_KEY_LOGIN_DATA", mLoginData);
                                    startWindow(intent);
                                } else {//设置了密码
                                    Intent intent = new Intent(UserRegisterAuthenticationActivity.this,UserInfoPasswordActivity.class);
                                    intent.putExtra("BUNDLE_KEY_IS_INIT2",true);
                                    startWindow(intent);
                                }
                            }
                        } else {
                            toast("绑定手机号码失败,请稍后重试!");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                    toast("绑定手机号码失败,请稍后重试!");
                }
            }
        },this);
    }

    /**设置按钮点击状态----倒计时*/
    private CountDownTimer mCountDownTimer = new CountDownTimer(3*60*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long s = millisUntilFinished/1000;
            // Same three-minute lockout as the register screen, shown on this screen's code
            // button.
            getView(R.id.get_code_new).setEnabled(false);
            getViewTv(R.id.get_code_new).setText(String.format("%ds后重试",s));
        }

        @Override
        public void onFinish() {
            getView(R.id.get_code_new).setEnabled(true);
            getViewTv(R.id.get_code_new).setText("重新发送");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks once the activity is destroyed.
        mCountDownTimer.cancel();
    }
}
