package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wt.framework.widget.ChildViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.DiscoverActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.SearchActivity;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Laid out as on a phone (real text measures), where the home page started scrolled down when its grids could take focus. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseHomeTest extends BrowseBase {

    /** The countdown or winner text of the newest-open cell of the product, or "". */
    private static String newest(GridView grid, String title) {
        // Only laid-out cells are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.tv_title)).getText().toString().equals("(第1期)" + title)) {
                return ((TextView) cell.findViewById(R.id.tv_timer)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void homeShowsBannerCounterAndTheNewestDraws() throws Exception {
        MainActivity main = main().get();
        View home = page(main, HomeFragment.class).mInflate;
        GridView goods = home.findViewById(R.id.home_goods_list);
        GridView newest = home.findViewById(R.id.home_annou_goods_gridview);
        ChildViewPager banner = home.findViewById(R.id.home_tabPager);
        PullToRefreshScrollView scroll = home.findViewById(R.id.home_scrollView);
        // The goods, the newest draws and the banner must all be loaded before layout is checked.
        waitFor(() -> goods.getAdapter().getCount() == 10 && newest.getAdapter().getCount() == 4 && banner.getAdapter() != null);
        // Laid out, the screen stays at its top, with the banner in view, and shows the registrations counter.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // A scroll of 0 shows no grid took focus and moved the page.
        assertEquals(0, scroll.getRefreshableView().getScrollY());
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_total_reg)).getChildCount() > 0);

        // A tap on the turning banner opens the product of the slide shown (slides: products 1, 13, 8).
        assertTrue(banner.getCurrentItem() >= 1000);
        String[] slides = {"Apple iPhone 6s 16G 玫瑰金", "Kindle 电子书阅读器", "三只松鼠 坚果大礼包 1523g"};
        String shown = open(slides[banner.getCurrentItem() % 3]).get("id").getAsString();
        // A press and release on the banner, not click().
        Intent detail = starts(() -> tap(banner));
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 0 is returned if the extra is missing, so a missing id fails the comparison.
        assertEquals(Long.parseLong(shown), detail.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0));

        // A period sold out elsewhere counts down after a pull down, and shows its winner once drawn.
        server.setDrawDelay(10000);
        sellOut("4", "小熊 全自动酸奶机");
        pull(scroll, false);
        // The countdown must show 00 hours.
        tickUntil(() -> newest(newest, "小熊 全自动酸奶机").matches("揭晓倒计时:\n00:\\d\\d:\\d+"));
        // The not-open list fails as the countdown ends: one refresh, then none until the user pulls down.
        server.setFailing("lottery_shop_json_4_app");
        tickUntil(() -> newest(newest, "小熊 全自动酸奶机").startsWith("幸运玩家:\n"));
        // A first second lets the failed refresh finish. A second window then watches for another
        // one.
        long later = System.currentTimeMillis() + 1000, end = later + 1000;
        tickUntil(() -> System.currentTimeMillis() > later);
        // Ends on a refresh or at the end of the window. Only the second case may pass the
        // assertion.
        tickUntil(() -> scroll.isRefreshing() || System.currentTimeMillis() > end);
        assertFalse(scroll.isRefreshing());
        server.setFailing(null);
        pull(scroll, false);
        // Rejects "null" as the winner text.
        tickUntil(() -> newest(newest, "小熊 全自动酸奶机").matches("幸运玩家:\n(?!null).+"));

        // A pull up reloads the newest draws too: another sold-out period counts down there.
        sellOut("1", "五常 稻花香大米 10kg");
        pull(scroll, true);
        tickUntil(() -> newest(newest, "五常 稻花香大米 10kg").startsWith("揭晓倒计时:\n"));
    }

    @Test
    public void homeSortsByEachOrderAndPages() throws Exception {
        MainActivity main = main().get();
        View home = page(main, HomeFragment.class).mInflate;
        GridView goods = home.findViewById(R.id.home_goods_list);
        PullToRefreshScrollView scroll = home.findViewById(R.id.home_scrollView);
        waitFor(() -> goods.getAdapter().getCount() == 10);
        // Page 2 is loaded first, to show that each order starts again from page 1.
        List<String> two = server(10, 1, 2);
        pull(scroll, true);
        waitFor(() -> titles(goods.getAdapter()).equals(two));
        // Each order (the price button flips up and down) gives the server's list for its condition, from page 1.
        int[] buttons = {R.id.home_goods_order_announce_time, R.id.home_goods_order_favorate, R.id.home_goods_order_sale_time,
                R.id.home_goods_order_value_low2high, R.id.home_goods_order_value_low2high};
        // The conditions pair with the buttons by index. The price button pressed twice gives 50,
        // then 60.
        int[] conditions = {30, 20, 40, 50, 60};
        for (int i = 0; i < buttons.length; i++) {
            List<String> expected = server(conditions[i], 1, 1);
            settle();
            click(home.findViewById(buttons[i]));
            waitFor(() -> titles(goods.getAdapter()).equals(expected));
        }
        // Paging keeps condition 60.
        List<String> byPrice = server(60, 1, 2);
        pull(scroll, true);
        waitFor(() -> titles(goods.getAdapter()).equals(byPrice));
        pull(scroll, false);
        // A pull down goes back to the first ten only.
        waitFor(() -> titles(goods.getAdapter()).equals(byPrice.subList(0, 10)));
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        MainActivity main = main().get();
        View home = page(main, HomeFragment.class).mInflate;
        int[] zones = {R.id.home_zhigou, R.id.home_shiyuan, R.id.home_xiangou};
        String[] names = {"直购商城", "十元专区", "限购专区"};
        for (int i = 0; i < zones.length; i++) {
            // Each zone starts MainActivity on tab 1 with that channel's name.
            Intent all = clickStarts(home.findViewById(zones[i]));
            assertEquals(MainActivity.class.getName(), all.getComponent().getClassName());
            assertEquals(1, all.getIntExtra("BUNDLE_KEY_HOME_TAB_ID", -1));
            assertEquals(names[i], all.getStringExtra("BROAD_KEY_ALL_Channel_Name"));
        }
        assertEquals(DiscoverActivity.class.getName(), clickStarts(home.findViewById(R.id.home_discover)).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), clickStarts(home.findViewById(R.id.iv_search)).getComponent().getClassName());
        // Recharge asks for a login first.
        assertEquals(LoginActivity.class.getName(), clickStarts(home.findViewById(R.id.home_recharge)).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("13800000004", "123456");
        // After login, the same button opens recharge.
        assertEquals(RechargeActivity.class.getName(), clickStarts(home.findViewById(R.id.home_recharge)).getComponent().getClassName());
    }

    /** The server's goods titles for a condition, pages from..to. */
    private static List<String> server(int condition, int from, int to) throws Exception {
        List<String> l = new ArrayList<>();
        // from and to are both included.
        for (int page = from; page <= to; page++) {
            for (JsonElement e : ask("/mobile/mobile/glistajax/0/" + condition + "/" + page).getAsJsonArray()) {
                l.add(e.getAsJsonObject().get("title").getAsString());
            }
        }
        return l;
    }
}
