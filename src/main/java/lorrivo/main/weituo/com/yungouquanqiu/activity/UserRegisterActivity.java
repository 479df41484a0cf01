/*
 * Registration screen: phone sign-up with an SMS code, plus sign-in through QQ, WeChat or Weibo.
 * Getting a code is two chained requests. checkName must report the number as free before
 * sendMobileSMS runs, and a sent code starts mCountDownTimer, which locks the code button. Social
 * buttons call onSocialLogin with this activity as the result listener. onComplete then sends the
 * platform data to the matching HttpService login, whose reply comes back to this activity's
 * onResponse. loginSuccess then opens either MainActivity or UserRegisterAuthenticationActivity.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wt.framework.social.SocialResultListener;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.HtmlBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**注册账号*/
public class UserRegisterActivity extends ActivityUtils implements SocialResultListener,Response.Listener<String>{

    @Override
    public int getContentView() {
        return R.layout.activity_user_register;
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("注册帐号");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        // Every clickable view shares this activity as its click listener, so each id must have a
        // case in onClick or the tap does nothing.
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.register_tv_getCode).setOnClickListener(this);
        getView(R.id.register_bnt).setOnClickListener(this);
        getView(R.id.user_register_protocal).setOnClickListener(this);
        getView(R.id.login_way_QQ).setOnClickListener(this);
        getView(R.id.login_way_wechat).setOnClickListener(this);
        getView(R.id.login_way_weibo).setOnClickListener(this);
        getView(R.id.login_about).setOnClickListener(this);
        getView(R.id.login_explain).setOnClickListener(this);
        getView(R.id.login_protocal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.register_tv_getCode:
                // Declared final because both nested response listeners below capture it.
                final String mobile = getViewEt(R.id.register_et_phone).getText().toString();
                if (StringUtils.isMobile(mobile)) {
                    showProgressDialog("请稍等...");
                    // The outer listener handles the availability check. The activity itself is
                    // passed as the extra listener argument.
                    HttpService.checkName(mobile, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            try {
                                // Tabs are stripped and the body must then equal the literal
                                // exactly; "{\"state\":0}\t" matches, but any other shape or extra
                                // field falls to the already-registered toast.
                                if ("{\"state\":0}".equals(response.replace("\t",""))) {
                                    showProgressDialog("发送验证码中...");
                                    // The SMS request is sent only after the availability check
                                    // passes. UserRegisterActivity.this is needed because a bare
                                    // this here would be the anonymous listener.
                                    HttpService.sendMobileSMS(mobile, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            String json = response.replace("\t","");
                                            dismissProgress();
                                            try {
                                                if ("{\"code\":0}".equals(json)) {
                                                    // Cancel before start so a second send restarts the
                                                    // full three-minute lockout instead of running on
                                                    // top of the old one.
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
                                    }, UserRegisterActivity.this);
                                } else {
                                    toast("手机号码已被注册！");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse 解析出错");
                            }
                        }
                    }, this);
                } else {
                    toast("输入的手机号码不正确,请重试！");
                }
                break;
            case R.id.register_bnt:
                // Registration runs even if no code was requested. The server decides whether the
                // code is valid.
                registerMobile();
            break;
            case R.id.user_register_protocal:
                showProgressDialog("请稍等...");
                // Fetches an article by numeric id, parses it into HtmlBean and shows its content.
                // Any parse failure, or a null bean causing an exception, is routed to
                // onErrorResponse(null). The three cases below repeat this with ids 31, 32 and 33.
                HttpService.mobileArticleLast(3, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response,HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                },this);
                break;
            case R.id.login_about://关于
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(31, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response,HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                },this);
                break;
            case R.id.login_explain://说明
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(32, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response,HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                },this);
                break;
            case R.id.login_protocal:
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(33, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response,HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                },this);
                break;
            case R.id.login_way_QQ:
                // The login result is delivered to onComplete on this activity.
                onSocialLogin(SHARE_MEDIA.QQ,this);
                break;
            case R.id.login_way_wechat:
                onSocialLogin(SHARE_MEDIA.WEIXIN,this);
                break;
            case R.id.login_way_weibo:
                onSocialLogin(SHARE_MEDIA.SINA,this);
                break;
        }
    }

    /**
     * 手机号注册
     */
    private void registerMobile(){
        // The four fields are read as typed. Only the mobile number is checked locally; the
        // password, code and inviter are sent unchanged, even when empty.
        String mobile = getViewEt(R.id.register_et_phone).getText().toString();
        String pwd = getViewEt(R.id.register_et_pwd).getText().toString();
        String code = getViewEt(R.id.register_et_identifyingcode).getText().toString();
        String yaoqingren = getViewEt(R.id.register_et_registerCode).getText().toString();
        if (!StringUtils.isMobile(mobile)) {
            toast("输入的手机号码不正确,请重试！");
            return;
        }
        showProgressDialog("请稍等...");
        HttpService.registerMobile(mobile, pwd, code, yaoqingren, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    // An empty reply only dismisses the dialog and shows no message.
                    if (StringUtils.isNotEmpty(response)) {
                        // Uses contains rather than equals, so the marker may sit anywhere in the
                        // body. State 0 is tested before state 2.
                        if (response.contains("{\"state\":0}")) {
                            toast("注册成功.");
                            windowRightOut();
                        } else if (response.contains("{\"state\":2}")) {
                            toast("帐号已存在,请勿重复注册.");
                            // The duplicate-account case closes the screen with finish, while
                            // success uses windowRightOut.
                            finish();
                        } else {
                            // Any other reply is parsed as JSON; only code 1 or 2 gives the
                            // code-error toast, other codes or unparsable bodies a failure toast.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if(code==1||code==2)
                                toast("验证码错误,请重新输入!");
                                else toast("注册失败,请稍后重试!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast("注册失败,请稍后重试!");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        },this);
    }

    /**设置按钮点击状态----倒计时*/
    private CountDownTimer mCountDownTimer = new CountDownTimer(3*60*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left. For example, 125400 ms gives 125, shown on the button, which is
            // disabled again on every tick.
            long s = millisUntilFinished/1000;
            getView(R.id.register_tv_getCode).setEnabled(false);
            getViewTv(R.id.register_tv_getCode).setText(String.format("%ds后重试",s));
        }

        @Override
        public void onFinish() {
            // After the three minutes run out, the button is usable again with resend text.
            getView(R.id.register_tv_getCode).setEnabled(true);
            getViewTv(R.id.register_tv_getCode).setText("重新发送");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks don't keep updating views of a destroyed activity.
        mCountDownTimer.cancel();
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
        // With null data no login request is made.
        Log.e(TAG, "第三方登录：" + platform);
        if (data != null) {
            if (platform == SHARE_MEDIA.WEIXIN) {
                // Each platform sends its own keys: unionid for WeChat, openid for QQ, uid for the
                // rest. All three use this activity as the reply listener.
                HttpService.wxLogin(data.get("unionid"), data.get("nickname"), data.get("headimgurl"), this, this);
            } else if (platform == SHARE_MEDIA.QQ) {
                HttpService.qqLogin(data.get("openid"), data.get("screen_name"), data.get("profile_image_url"), this, this);
            } else {
                HttpService.wbLogin(data.get("uid"), data.get("screen_name"), data.get("profile_image_url"), this, this);
            }
        }
    }

    @Override
    public void onResponse(String json) {
        // This handler receives the reply for all three social login requests.
        dismissProgress();
        try {
            Log.e(TAG, "onResponse " + json);
            LoginData loginData = new Gson().fromJson(json, LoginData.class);
            // A login counts only when the parsed user info exists and has a non-empty uid. A
            // parse exception is only logged, with no toast.
            if (loginData.getUserInfo() != null && StringUtils.isNotEmpty(loginData.getUserInfo().getUid())) {
                loginSuccess(loginData);
            } else {
                toast("与服务器对接失败,请重试!");
            }
        } catch (Exception e) {
            Log.e(TAG, "onResponse 解析出错");
        }
    }

    /**
     * A non-empty mobile means the social account is already bound: the user is saved and
     * MainActivity opens with tab extra 4. Otherwise the unsaved LoginData goes to the
     * phone-binding screen, whose intent extra marks the social-login path.
     */
    public void loginSuccess(LoginData data) {
        LoginData.UserInfoBean userInfoBean = data.getUserInfo();
        String mobile = userInfoBean.getMobile();
        if (StringUtils.isNotEmpty(mobile)) {//第三方登录已绑定账号
            SharedPreferencesUtils.setCurrentUserInfo(data);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("BUNDLE_KEY_HOME_TAB_ID",4);
            startWindow(intent);
        } else {//第三方登录未绑定账号
            Intent intent = new Intent(this, UserRegisterAuthenticationActivity.class);
            intent.putExtra("BUNDLE_KEY_LOGIN_DATA",data);
            startWindow(intent);
        }
    }
}
