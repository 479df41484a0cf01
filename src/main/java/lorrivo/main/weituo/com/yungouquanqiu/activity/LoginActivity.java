/*
 * Lets a user sign in with account and password or through QQ, WeChat or Weibo, and opens the
 * about, explanation and privacy articles fetched from the server. Password login runs in login(),
 * which sends HttpService.login and reads the reply in its own listener. Social login starts at
 * onSocialLogin with this activity as the SocialResultListener. onComplete then forwards the
 * platform profile to the server with this activity as both Volley listeners, so that reply
 * arrives in onResponse(String). Both paths end in loginSuccess, which either stores the user and
 * opens MainActivity or hands the data to phone verification.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wt.framework.social.SocialResultListener;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.Map;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.HtmlBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class LoginActivity extends ActivityUtils implements SocialResultListener,Response.Listener<String>{
    private String TAG = LoginActivity.class.getSimpleName();

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("用户登录");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        // Links the username field with the login_cancle view through bindClearEdit; a click on
        // that view is handled in onClick, which empties the field.
        bindClearEdit(getViewEt(R.id.login_et_usename), R.id.login_cancle);
        // Every click target below goes to onClick, which switches on the view id.
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.login_cancle).setOnClickListener(this);
        getView(R.id.login_btn).setOnClickListener(this);
        getView(R.id.login_way_QQ).setOnClickListener(this);
        getView(R.id.login_way_wechat).setOnClickListener(this);
        getView(R.id.login_way_weibo).setOnClickListener(this);
        getView(R.id.login_toregiest).setOnClickListener(this);
        getView(R.id.login_forgetpwd).setOnClickListener(this);
        //获取APP关于，注册协议等
        getView(R.id.login_about).setOnClickListener(this);
        getView(R.id.login_explain).setOnClickListener(this);
        getView(R.id.login_protocal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_cancle:
                getViewEt(R.id.login_et_usename).setText("");
                break;
            case R.id.login_forgetpwd:
                startWindow(UserForgetPasswordActivity.class);
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_toregiest:
                startWindow(UserRegisterActivity.class);
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.login_way_QQ:
                // Each social button starts that platform's authorization with this activity as
                // listener; the result comes back in onComplete.
                onSocialLogin(SHARE_MEDIA.QQ, this);
                break;
            case R.id.login_way_wechat:
                onSocialLogin(SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.login_way_weibo:
                onSocialLogin(SHARE_MEDIA.SINA, this);
                break;
            case R.id.login_explain://抢购说明
                // The three article links follow one pattern: show a progress dialog, request an
                // article by number, parse the reply as HtmlBean and pass its content to
                // openRegisterProtocal. A parse failure, or a null HtmlBean from an empty reply,
                // is logged and reported through onErrorResponse(null).
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(32, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so it also closes when parsing
                        // fails.
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response, HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                }, this);
                break;
            case R.id.login_protocal://隐私协议
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(33, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response, HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                }, this);
                break;
            case R.id.login_about://关于我们
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(31, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response, HtmlBean.class);
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            onErrorResponse(null);
                        }
                    }
                }, this);
                break;
            default:
                break;
        }
    }

    /**
     * Only lengths are checked locally, and both fields need at least six characters. For example,
     * an account of "12345" is rejected with the account message before any request. The account
     * is tested first, so when both fields are short only the account toast shows.
     */
    private void login() {
        String phone = getViewEt(R.id.login_et_usename).getText().toString();
        String password = getViewEt(R.id.login_et_pwd).getText().toString();
        if (phone.length() < 6) {
            toast("帐号错误,请重新输入!");
        } else if (password.length() < 6) {
            toast("密码错误,请重新输入!");
        } else {
            showProgressDialog("登录中...");
            // The reply is decoded here, inline, not by onResponse(String); that method handles
            // the social login replies.
            HttpService.login(phone, password, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    try {
                        //先判断返回的是什么
                        if (response.contains("{\"state\":1,\"num\":-1}")){
                            toast("帐号密码错误,请重新输入!");
                        }else if(response.contains("{\"state\":1,\"num\":-2}")){
                            toast("帐号不存在,请先注册!");
                        }else {
                            LoginData loginData = new Gson().fromJson(response, LoginData.class);
                            // After parsing, state 0 is success and -1 and -2 repeat the messages
                            // above. Any other state shows the network message, as does any
                            // exception, such as malformed JSON or a null result.
                            if(loginData.getState()==0){
                                toast("登录成功");
                                loginSuccess(loginData);
                            }else if(loginData.getState()==-1){
                                toast("帐号密码错误,请重新输入!");
                            }else if(loginData.getState()==-2){
                                toast("帐号不存在,请先注册!");
                            }else{
                                toast("网络异常,请重试!");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("error", "解析错误 "+e.getLocalizedMessage());
                        e.printStackTrace();
                        toast("网络异常,请重试!");
                    }
                }
            }, this);
        }
    }

    /**
     * Receives the authorization result; null data means the platform call failed. Each platform
     * supplies the id, name and avatar under different keys: unionid for WeChat, openid for QQ,
     * and uid otherwise. Any platform that is neither WEIXIN nor QQ, SINA included, takes the
     * Weibo request.
     */
    @Override
    public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
        Log.e(TAG, "第三方登录：" + platform);
        if (data == null) {
            toast("第三方调用失败：" + platform);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            HttpService.wxLogin(data.get("unionid"), data.get("nickname"), data.get("headimgurl"), this, this);
        } else if (platform == SHARE_MEDIA.QQ) {
            HttpService.qqLogin(data.get("openid"), data.get("screen_name"), data.get("profile_image_url"), this, this);
        } else {
            HttpService.wbLogin(data.get("uid"), data.get("screen_name"), data.get("profile_image_url"), this, this);
        }
    }

    /**
     * Handles the server replies to the social login requests. Success is judged only by a
     * non-empty uid in userInfo, not by a state field. A missing userInfo throws inside the try
     * and, like malformed JSON, is only logged.
     */
    @Override
    public void onResponse(String response) {
        dismissProgress();
        try {
            Log.e(TAG, "onResponse " + response);
            LoginData data = new Gson().fromJson(response, LoginData.class);
            if (StringUtils.isNotEmpty(data.getUserInfo().getUid())) {
                loginSuccess(data);
            } else {
                toast("与服务器对接失败,请重试!");
            }
        } catch (Exception e) {
            Log.e(TAG, "onResponse 解析出错");
        }
    }

    /**
     * 登录成功
     */
    public void loginSuccess(LoginData data) {
        // The user is stored with setCurrentUserInfo only when a mobile number is present. Without
        // one, nothing is saved and the whole LoginData goes to UserRegisterAuthenticationActivity
        // under BUNDLE_KEY_LOGIN_DATA.
        LoginData.UserInfoBean userInfo = data.getUserInfo();
        String mobile = userInfo.getMobile();
        if (StringUtils.isNotEmpty(mobile)) {//有手机号,跳转到首页
            SharedPreferencesUtils.setCurrentUserInfo(data);
            Intent intent = new Intent(this, MainActivity.class);
            // Tab id 4 is the UserFragment page; MainActivity reads this extra in onNewIntent and
            // selects that page.
            intent.putExtra("BUNDLE_KEY_HOME_TAB_ID", 4);
            startWindow(intent);
        } else {//跳转到手机验证界面
            Intent intent = new Intent(this, UserRegisterAuthenticationActivity.class);
            intent.putExtra("BUNDLE_KEY_LOGIN_DATA", data);
            startWindow(intent);
        }
    }

}
