package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.wt.framework.update.UpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.GuideActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Splash, guide on the first launch only, main screen with update check, login-only tabs, badge, back. */
public class AccountStartTest extends ShopTestBase {

    /**
     * The second launch relies on the first having gone through the guide in this same test, so
     * the two halves can't be split or reordered.
     */
    @Test
    public void guideOnFirstLaunchOnlyThenMain() throws Exception {
        start(WelcomeActivity.class, new Intent());
        // Advances the main looper by a second so the splash moves on before the next started
        // screen is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        GuideActivity guide = (GuideActivity) startNext();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // The start button is checked only on the last guide page, so the pager is sent there
        // first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_startbtn).getVisibility());
        click(guide.findViewById(R.id.guide_startbtn));
        assertTrue(startNext() instanceof MainActivity);

        start(WelcomeActivity.class, new Intent());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(startNext() instanceof MainActivity);
    }

    @Test
    public void mainChecksUpdateGuardsTabsCountsCartAndWarnsOnBack() throws Exception {
        // The update is offered before the main screen starts, so its check finds it and shows the
        // dialog. It is then reset so later steps don't meet another one.
        server.setUpdate("9.9.9", "新功能", false);
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        server.setUpdate("", "", false);

        // Logged out, the cart and user tabs send to login and fall back to home.
        for (int tab : new int[]{R.id.ll_main_btn4, R.id.ll_main_btn5}) {
            click(main.findViewById(tab));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertTrue(startNext() instanceof LoginActivity);
            // Lets the pager fall back before its page is read; page 0 is home.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(0, main.mViewPager.getCurrentItem());
        }

        // Two goods added from the home grid: the badge counts two cart rows.
        GridView goods = main.findViewById(R.id.home_goods_list);
        // Two goods must be on the grid before two of them are added.
        waitFor(() -> goods.getAdapter().getCount() > 1);
        for (int i = 0; i < 2; i++) {
            click(goods.getAdapter().getView(i, null, goods).findViewById(R.id.home_class_goods_addCart));
        }
        waitFor(() -> "2".equals(text(main, R.id.tv_cart_num)));

        // The first back only warns (a second one within a second would end the process).
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent only once, because a second press would end the process under the test.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
    }
}
