/*
 * Checks the announce tab of the main screen. Periods sold out at the server through sellOut first
 * count down in the grid and then show their winner, and the grid pages with pulls. cell reads a
 * first-period cell's visible text as one string, so the test can match the countdown or compare
 * the result with the server's own draw record fetched by ask. The server's draw delay and failing
 * route are switched during the test. The real clock is stepped with tickUntil because the
 * screen's timers run on it.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.NewestOpenBean;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.AnnounceFragment;

import static org.junit.Assert.assertEquals;

public class BrowseAnnounceTest extends BrowseBase {
    /**
     * The six countdown digit views in display order: hours, then minutes, then seconds, each tens
     * before units.
     */
    private static final int[] DIGITS = {R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade, R.id.tv_min_unit,
            R.id.tv_sec_decade, R.id.tv_sec_unit};

    /** The cell of the product's first period: its countdown digits ("TIME 000912") or its result lines. */
    private static String cell(GridView grid, String title) {
        // Only the grid's attached children are searched, so a cell that is not laid out yields
        // "".
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            // A visible time layout marks a counting cell, and such a cell holds its title in a
            // different view, so the title view is chosen from this flag.
            boolean counting = c.findViewById(R.id.announce_goods_time_lay).getVisibility() == View.VISIBLE;
            TextView name = c.findViewById(counting ? R.id.announce_goods_title_time : R.id.announce_goods_title);
            if (name.getText().toString().equals("(第1期)" + title)) {
                StringBuilder b = new StringBuilder(counting ? "TIME " : "");
                // Counting cells join the six digits with nothing between them; result cells end
                // each of their three lines with a line break, matching the expected string built
                // further down.
                for (int id : counting ? DIGITS : new int[]{R.id.announce_goods_user, R.id.announce_goods_annNum, R.id.announce_goods_annTime}) {
                    b.append(((TextView) c.findViewById(id)).getText()).append(counting ? "" : "\n");
                }
                return b.toString();
            }
        }
        return "";
    }

    @Test
    public void announceCountsDownShowsWinnersAndPages() throws Exception {
        MainActivity main = main().get();
        AnnounceFragment announce = page(main, AnnounceFragment.class);
        GridView grid = announce.mInflate.findViewById(R.id.announce_goods_gridview);
        PullToRefreshScrollView scroll = announce.mInflate.findViewById(R.id.announce_goods_scroll);
        waitFor(() -> grid.getAdapter().getCount() > 0);

        // A period sold out elsewhere: selecting the tab reloads it, counting down under 10 s, then its winner.
        server.setDrawDelay(10000);
        String bear = sellOut("4", "小熊 全自动酸奶机");
        settle();
        // Selecting tab index 2 is what reloads the list, so the newly sold-out period appears
        // counting.
        main.mViewPager.setCurrentItem(2);
        tickUntil(() -> cell(grid, "小熊 全自动酸奶机").matches("TIME 000\\d\\d\\d"));
        // The not-open list fails as the countdown ends: one refresh and one message, then the user pulls down.
        server.setFailing("lottery_shop_json_4_app");
        int toasts = ShadowToast.shownToastCount();
        tickUntil(() -> ShadowToast.shownToastCount() > toasts);
        // After the first toast, a further second of real time must pass with no second toast,
        // showing the failure causes one refresh and not a loop.
        long later = System.currentTimeMillis() + 1000;
        tickUntil(() -> System.currentTimeMillis() > later);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        server.setFailing(null);
        pull(scroll, false);
        tickUntil(() -> cell(grid, "小熊 全自动酸奶机").startsWith("获得者："));
        // The server's own record of the drawn period gives the expected winner, lucky number and
        // end time.
        JsonObject drawn = ask("/mobile/ajax/getDataserver/" + bear).getAsJsonArray().get(0).getAsJsonObject();
        String time = shown(drawn.get("q_end_time").getAsString());
        assertEquals("获得者：" + drawn.get("q_user").getAsString() + "\n幸运号码：" + drawn.get("q_user_code").getAsString()
                + "\n揭晓时间：" + time + "\n", cell(grid, "小熊 全自动酸奶机"));

        // Ten more draws make a second page, which a pull up adds after the first.
        server.setDrawDelay(0);
        for (String title : new String[]{"五常 稻花香大米 10kg", "中国移动 话费充值卡 100元", "罗技 M185 无线鼠标", "京东E卡 200元",
                "中国移动 话费充值卡 100元", "五常 稻花香大米 10kg"}) {
            // Repeated titles sell out again because sellOut looks the title up afresh each time
            // and buys whatever period the goods list then shows.
            sellOut("4", title);
        }
        // Both pages are read straight from the server after the sales, to learn the tenth id of
        // page 1 and what page 2 should add.
        JsonArray first = ask("/mobile/ajax/getLotteryList/0/10/1").getAsJsonObject().getAsJsonArray("listItems");
        JsonArray second = ask("/mobile/ajax/getLotteryList/0/10/2").getAsJsonObject().getAsJsonArray("listItems");
        pull(scroll, false);
        // The pull down reloads page 1, so the grid must end at that page's tenth entry.
        waitFor(() -> last(grid).equals(first.get(9).getAsJsonObject().get("id").getAsString()));
        int before = grid.getAdapter().getCount();
        pull(scroll, true);
        waitFor(() -> grid.getAdapter().getCount() == before + second.size());
        assertEquals(second.get(second.size() - 1).getAsJsonObject().get("id").getAsString(), last(grid));
    }

    private static String last(GridView grid) {
        // Reading at count - 1 fails on an empty adapter, so callers wait for rows first.
        return ((NewestOpenBean.ListItemsBean) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).getId();
    }

    /** An end time of the server ("seconds.millis") as the screen shows it. */
    private static String shown(String seconds) {
        // Removing the dot joins seconds and fraction into one number read as milliseconds, so
        // "1500000000.123" becomes 1500000000123 ms; this needs exactly three fraction digits, and
        // the date is formatted in the JVM's default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date(Long.parseLong(seconds.replace(".", ""))));
    }
}
