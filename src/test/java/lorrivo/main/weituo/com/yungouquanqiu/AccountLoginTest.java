/*
 * Drives the login screen through four failing submissions, checks that none stores a user, then
 * logs in as user 1. MainActivity is set up and stopped first so the login can hand its intent
 * back to it; the test then replays that intent and expects the fifth page and the loaded
 * nickname.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Login's error answers, then a right login stores the user and opens the user tab. */
public class AccountLoginTest extends AccountTestBase {

    @Test
    public void errorsThenLoginOpensUserTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Pausing and stopping leaves MainActivity created but in the background, as it would be
        // behind the login screen.
        main.pause().stop();

        submit(login, "1380", "123456");
        // Read at once without waiting, so these two refusals must be shown during the click
        // itself; the later ones are waited for.
        assertEquals("帐号错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000001", "12345");
        assertEquals("密码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000001", "654321");
        waitForToast("帐号密码错误,请重新输入!");
        submit(login, "13900000009", "123456");
        waitForToast("帐号不存在,请先注册!");
        assertNull(SharedPreferencesUtils.getCurrentUserInfo());

        submit(login, "13800000001", "123456");
        waitForToast("登录成功");
        assertEquals("1", ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getUid());
        // MainActivity is singleTask: the login's intent comes back to it as a new intent.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Replays the captured intent through onNewIntent, then brings the activity back to the
        // foreground before its pager is checked.
        main.newIntent(next).restart().resume();
        assertEquals(4, main.get().mViewPager.getCurrentItem());
        waitFor(() -> "昵称：幸运星".equals(text(main.get(), R.id.user_nickName)));
    }

    private static void submit(LoginActivity login, String mobile, String password) {
        set(login, R.id.login_et_usename, mobile);
        set(login, R.id.login_et_pwd, password);
        click(login.findViewById(R.id.login_btn));
    }
}
