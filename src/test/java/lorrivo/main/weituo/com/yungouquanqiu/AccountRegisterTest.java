/*
 * Registers 13900000001 step by step: an already used number is refused, the code request starts a
 * countdown that disables the button, a wrong code is refused, and the real code with invite code
 * 1 succeeds. Logging in as the new user and then as user 1 checks the password and the inviter's
 * points.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.view.View;

import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.UserRegisterActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Number check, SMS code with its countdown, wrong code refused, register with an invite code. */
public class AccountRegisterTest extends AccountTestBase {

    @Test
    public void registerWithCodeAndInviteThenLogin() {
        UserRegisterActivity reg = start(UserRegisterActivity.class, new Intent());
        View getCode = reg.findViewById(R.id.register_tv_getCode);

        set(reg, R.id.register_et_phone, "13800000002");
        click(getCode);
        waitForToast("手机号码已被注册！");

        set(reg, R.id.register_et_phone, "13900000001");
        click(getCode);
        waitForToast("验证码发送成功,请留意短信通知!");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Advancing the main looper's clock one second lets the countdown tick; the pattern
        // accepts any label from 170 to 189 seconds, so a countdown near 180 passes whether or not
        // the first tick has landed.
        assertTrue(text(reg, R.id.register_tv_getCode).matches("1[78]\\ds后重试"));
        assertFalse(getCode.isEnabled());
        // 180 more seconds runs the countdown out, after which the label changes back and the
        // button is enabled again.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertEquals("重新发送", text(reg, R.id.register_tv_getCode));
        assertTrue(getCode.isEnabled());

        String code = server.smsCode("13900000001");
        set(reg, R.id.register_et_pwd, "abc123");
        set(reg, R.id.register_et_registerCode, "1");
        set(reg, R.id.register_et_identifyingcode, code.equals("000000") ? "111111" : "000000");
        click(reg.findViewById(R.id.register_bnt));
        waitForToast("验证码错误,请重新输入!");

        set(reg, R.id.register_et_identifyingcode, code);
        click(reg.findViewById(R.id.register_bnt));
        waitForToast("注册成功.");
        assertTrue(reg.isFinishing());

        login("13900000001", "abc123");
        SharedPreferencesUtils.clearCurrentUserInfo();
        // The inviter (user 1, 1000 points in the seed data) got the invitation's points.
        login("13800000001", "123456");
        // 1050 minus the seeded 1000 is the 50 points credited for the one invitation.
        assertEquals("1050", ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getScore());
    }
}
