/*
 * Changes a user's password through the password screen against the stub server, first with a
 * wrong old password and then with the right one. It then proves the change by trying to log in
 * with both passwords.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.widget.TextView;

import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserPasswordTest extends ShopTestBase {

    @Test
    public void changePassword() {
        login("13800000004", "123456");
        UserInfoPasswordActivity screen = start(UserInfoPasswordActivity.class, new Intent());
        // The server checks the old password.
        type(screen, "654321", "abcdef", "abcdef");
        // The screen stays open after the server rejects the old password, so the same fields are
        // filled again.
        waitForToast("您输入的旧密码有误,请重新输入！");
        type(screen, "123456", "abcdef", "abcdef");
        waitForToast("修改密码成功");
        assertTrue(screen.isFinishing());

        // The old password no longer logs in; the new one does.
        SharedPreferencesUtils.clearCurrentUserInfo();
        // With the stored user cleared, a fresh login screen tries the old password.
        LoginActivity old = start(LoginActivity.class, new Intent());
        ((TextView) old.findViewById(R.id.login_et_usename)).setText("13800000004");
        ((TextView) old.findViewById(R.id.login_et_pwd)).setText("123456");
        click(old.findViewById(R.id.login_btn));
        waitForToast("帐号密码错误,请重新输入!");
        login("13800000004", "abcdef");
        // login has already waited for the stored user, so the latest toast is the success
        // message.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    private static void type(UserInfoPasswordActivity screen, String old, String new1, String new2) {
        ((TextView) screen.findViewById(R.id.password_et_old)).setText(old);
        ((TextView) screen.findViewById(R.id.password_et_new)).setText(new1);
        ((TextView) screen.findViewById(R.id.password_et_new2)).setText(new2);
        // Both new fields carry the same text in each call, so only the old password decides the
        // server's answer.
        click(screen.findViewById(R.id.password_btn_confirm));
    }
}
