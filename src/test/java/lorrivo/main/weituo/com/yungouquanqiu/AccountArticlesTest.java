/*
 * Opens the login and register screens and, for each of four links, checks that the popup's
 * WebView was given HTML containing a known phrase and that the exit button hides it. Every link's
 * popup is read from the same mPopupRegisterProtocal field of the activity.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserRegisterActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The about, explanation, privacy and register agreement popups show the server's article. */
public class AccountArticlesTest extends ShopTestBase {

    @Test
    public void popupsShowArticlesFromServer() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertShows(login, R.id.login_about, "一元乐购平台");
        assertShows(login, R.id.login_explain, "幸运号码=");
        assertShows(login, R.id.login_protocal, "不会向第三方出售");
        assertShows(start(UserRegisterActivity.class, new Intent()), R.id.user_register_protocal, "欢迎注册");
    }

    /** Taps the link, waits for the popup to show the text, then closes it with its exit button. */
    private static void assertShows(ActivityUtils activity, int link, String text) {
        click(activity.findViewById(link));
        // Polls rather than checking once, so the popup may appear after the click returns.
        waitFor(() -> activity.mPopupRegisterProtocal != null && activity.mPopupRegisterProtocal.isShowing());
        WebView web = activity.mPopupRegisterProtocal.getContentView().findViewById(R.id.register_web_view);
        // Reads the data of the last loadDataWithBaseURL call recorded by the Robolectric shadow;
        // contains rather than equals lets the surrounding markup vary.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        click(activity.mPopupRegisterProtocal.getContentView().findViewById(R.id.register_iv_exit));
        assertFalse(activity.mPopupRegisterProtocal.isShowing());
    }
}
