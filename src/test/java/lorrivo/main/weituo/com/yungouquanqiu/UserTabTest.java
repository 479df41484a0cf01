/*
 * Drives the user tab of MainActivity under Robolectric for a logged-in account, using the login,
 * start, text, waitFor and click helpers of ShopTestBase. It checks the header's name, balance and
 * points. It then renames the user on the server through HttpService and expects a pull-to-refresh
 * to show the new name and then stop refreshing. Next it clicks every grid item and four header
 * controls, checking the intent each one starts or the toast shown instead. Finally it clears the
 * stored user and expects the points toast to fall to 0.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.CommissionActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.DiscoverActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ExtActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.IndianaRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MuiltPartakeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSettingsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSignInActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSingleActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WebActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WinningRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UserTabTest extends ShopTestBase {

    /** The grid's screens in label order; null where the item only shows a toast (可用积分). */
    private static final Class<?>[] GRID = {RechargeRecordActivity.class, CommissionActivity.class, null,
            IndianaRecordsActivity.class, WinningRecordActivity.class, UserSingleActivity.class, UserInfoAddressActivity.class,
            UserSignInActivity.class, ExtActivity.class, DiscoverActivity.class, MuiltPartakeActivity.class};

    @Test
    public void userTab() {
        login("13800000003", "123456");
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Index 4 selects the fifth page of the pager, the one the user tab's views are read from
        // below.
        main.mViewPager.setCurrentItem(4);
        // No nickname: the masked phone stands for the name.
        assertEquals("昵称：138*****003", text(main, R.id.user_nickName));
        assertEquals("可用余额：50.00", text(main, R.id.user_remain_money));
        // The same 50 points reappears in the toast of grid position 2 below.
        assertEquals("50", text(main, R.id.user_jifen));

        // The name changes on the server; a pull down shows it and then ends the refresh.
        boolean[] renamed = new boolean[1];
        // The rename must have finished before the refresh starts, or the pull could fetch the old
        // name; the one-element array lets the lambda set a flag, since a captured local must be
        // effectively final.
        HttpService.updateUserName("3", "阿三", s -> renamed[0] = true, null);
        waitFor(() -> renamed[0]);
        PullToRefreshScrollView pull = main.findViewById(R.id.user_scrollView);
        pull.setRefreshing(true);
        waitFor(() -> text(main, R.id.user_nickName).equals("昵称：阿三"));
        // Runs main-looper tasks due within the next 100 ms, so a refresh completion posted with a
        // short delay has run before isRefreshing is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(pull.isRefreshing());

        GridView grid = main.findViewById(R.id.gridview);
        // Empties the started-activity queue, so the first intent read in the loop belongs to the
        // first grid click and not to anything started earlier.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int i = 0; i < GRID.length; i++) {
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // reads only what its own click started, or null if the click started nothing.
            Shadows.shadowOf(grid).performItemClick(i);
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            if (GRID[i] == null) {
                assertNull(next);
                assertEquals("可用积分：50", ShadowToast.getTextOfLatestToast());
            } else {
                // GRID must keep the grid's order and length, because position i is matched
                // against GRID[i].
                assertEquals(GRID[i].getName(), next.getComponent().getClassName());
            }
        }

        click(main.findViewById(R.id.user_settings));
        assertEquals(UserSettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_icon));
        assertEquals(UserInfoActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_yongjin_linear));
        assertEquals(CommissionActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_notice));
        Intent notice = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), notice.getComponent().getClassName());
        // These are the same extra keys UserWebTest uses to start WebActivity directly.
        assertEquals("最新公告", notice.getStringExtra("BUNDLE_KEY_Title"));
        assertEquals("http://shop.example/letgo/set/set-gonggao.html?nomune=1", notice.getStringExtra("BUNDLE_KEY_Url"));

        // Logged out elsewhere (the stored user cleared), the points item shows 0.
        SharedPreferencesUtils.clearCurrentUserInfo();
        // With no stored user the same item now shows 0 instead of 50, so it reads the points at
        // click time rather than keeping the value loaded with the tab.
        Shadows.shadowOf(grid).performItemClick(2);
        assertEquals("可用积分：0", ShadowToast.getTextOfLatestToast());
    }
}
