/*
 * Runs the reset flow on the forgot-password screen: an unregistered number is refused a code, a
 * registered one receives one, a wrong code and then the real code read from the test server are
 * submitted, and the screen finishes. The old password 123456 is then refused and the new one logs
 * in through the login helper.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import org.junit.Test;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserForgetPasswordActivity;

import static org.junit.Assert.assertTrue;

/** Reset a password with the SMS code; the new password logs in, the old one no longer. */
public class AccountForgetPasswordTest extends AccountTestBase {

    @Test
    public void resetWithSmsCodeThenNewPasswordLogsIn() {
        UserForgetPasswordActivity forget = start(UserForgetPasswordActivity.class, new Intent());
        set(forget, R.id.forgetpwd_et_tel, "13900000002");
        click(forget.findViewById(R.id.forgetpwd_tv_getCode));
        waitForToast("用户不存在,请先注册！");

        set(forget, R.id.forgetpwd_et_tel, "13800000003");
        click(forget.findViewById(R.id.forgetpwd_tv_getCode));
        waitForToast("验证码发送成功,请留意短信通知!");
        // The wrong code is chosen against the real one: 111111 when the server sent 000000,
        // otherwise 000000, so it can never match by chance.
        String code = server.smsCode("13800000003");
        set(forget, R.id.confirmpwd_et_pwd, "newpass1");
        set(forget, R.id.forgetpwd_et_identifyingcode, code.equals("000000") ? "111111" : "000000");
        click(forget.findViewById(R.id.confirmpwd_btn_confirm));
        waitForToast("验证码错误,请重新输入!");

        set(forget, R.id.forgetpwd_et_identifyingcode, code);
        click(forget.findViewById(R.id.confirmpwd_btn_confirm));
        waitForToast("修改密码成功,请重新登录");
        assertTrue(forget.isFinishing());

        LoginActivity login = start(LoginActivity.class, new Intent());
        set(login, R.id.login_et_usename, "13800000003");
        set(login, R.id.login_et_pwd, "123456");
        click(login.findViewById(R.id.login_btn));
        waitForToast("帐号密码错误,请重新输入!");
        login("13800000003", "newpass1");
    }
}
