/*
 * Tests third-party sign-in through UMShareAPI's static client profile: with none set the WeChat
 * button reports failure and starts nothing; with a fake profile each platform reaches the
 * phone-binding screen. The WeChat path then binds a phone with a wrong and a right SMS code, sets
 * a first password, and checks that the bound WeChat account and the phone with that password both
 * log in.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoPasswordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserRegisterAuthenticationActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat/QQ/Weibo sign-in, server login, phone binding, then setting a password. */
public class AccountSocialLoginTest extends AccountTestBase {

    @After
    public void noClient() {
        // The profile is static, so it is reset after each test to keep one test's fake client out
        // of the next.
        UMShareAPI.setClientProfile(null);
    }

    @Test
    public void withoutPlatformClientLoginReportsFailure() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login.findViewById(R.id.login_way_wechat));
        waitForToast("第三方调用失败：WEIXIN");
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newSocialUserBindsPhoneAndSetsPassword() throws Exception {
        Map<String, String> profile = new HashMap<>();
        // The same fake profile holds the id and picture keys for all three platforms, each id
        // value built from its key, so openid maps to id-openid.
        for (String key : new String[]{"unionid", "openid", "uid"}) profile.put(key, "id-" + key);
        profile.put("nickname", "微信用户");
        profile.put("screen_name", "社交用户");
        profile.put("headimgurl", "http://shop.example/statics/uploads/photo/wx.jpg");
        profile.put("profile_image_url", "http://shop.example/statics/uploads/photo/qq.jpg");
        UMShareAPI.setClientProfile(profile);

        LoginActivity login = start(LoginActivity.class, new Intent());
        // QQ and Weibo each reach their server login and, without a phone, the binding screen.
        click(login.findViewById(R.id.login_way_QQ));
        // getNextStartedActivity removes the intent it returns, so each check in nextIs sees only
        // activities started after the previous one.
        waitFor(() -> nextIs(UserRegisterAuthenticationActivity.class));
        click(login.findViewById(R.id.login_way_weibo));
        waitFor(() -> nextIs(UserRegisterAuthenticationActivity.class));

        click(login.findViewById(R.id.login_way_wechat));
        // peekNextStartedActivity leaves the intent queued, so the binding screen can still be
        // started from it below.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UserRegisterAuthenticationActivity bind = (UserRegisterAuthenticationActivity) startNext();
        set(bind, R.id.new_tel_email, "13900000003");
        click(bind.findViewById(R.id.get_code_new));
        waitForToast("验证码发送成功,请留意短信通知!");
        // The code the test server sent; the next submission uses 111111 or 000000, whichever
        // differs from it.
        String code = server.smsCode("13900000003");
        set(bind, R.id.code_sms_email_new, code.equals("000000") ? "111111" : "000000");
        click(bind.findViewById(R.id.btn_validate));
        waitForToast("绑定手机号码失败,请稍后重试!");
        set(bind, R.id.code_sms_email_new, code);
        click(bind.findViewById(R.id.btn_validate));
        waitForToast("绑定号码成功!");

        UserInfoPasswordActivity password = (UserInfoPasswordActivity) startNext();
        assertEquals("初始化密码", text(password, R.id.actionbar_tv_name));
        set(password, R.id.password_et_new, "wxpass1");
        set(password, R.id.password_et_new2, "wxpass1");
        click(password.findViewById(R.id.password_btn_confirm));
        waitForToast("修改密码成功");
        assertTrue(nextIs(MainActivity.class));
        assertEquals("13900000003", ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getMobile());

        // The bound WeChat account now logs straight in; the phone and new password log in too.
        SharedPreferencesUtils.clearCurrentUserInfo();
        // The login screen from before is reused after clearing the stored user; this time the
        // user is stored and MainActivity is the next activity started, with no binding screen
        // before it.
        click(login.findViewById(R.id.login_way_wechat));
        waitFor(() -> SharedPreferencesUtils.getCurrentUserInfo() != null);
        assertTrue(nextIs(MainActivity.class));
        SharedPreferencesUtils.clearCurrentUserInfo();
        login("13900000003", "wxpass1");
    }

    private static boolean nextIs(Class<?> cls) {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // next is null when no activity was started; otherwise the started component's class name
        // is compared with the expected class.
        return next != null && next.getComponent().getClassName().equals(cls.getName());
    }
}
