/*
 * Covers the records pages and a few small screens. It checks the three tabs of
 * IndianaRecordsActivity, sorted by the state of each period, including a pull-to-refresh cut
 * short by a tab swipe. It also checks the daily sign-in and its points, the multi-period page's
 * suggestions and button, and the two entries of Discover. Each test starts its activities through
 * the base class helpers and reads the intents they start through Robolectric shadows.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import lorrivo.main.weituo.com.yungouquanqiu.activity.DiscoverActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.IndianaRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MuiltPartakeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSignInActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordsTest extends RecordsBase {

    /** A period the user bought out waits for its draw; the three tabs sort the user's periods. */
    @Test
    public void recordsShowOngoingBeingDrawnAndDrawn() {
        login("13800000001", "123456");
        // A large draw delay keeps the bought-out period in the being-drawn tab for the rest of
        // the test.
        server.setDrawDelay(3600000);
        String mouse = openPeriod("罗技");
        // The 89 bought here bring the period to 0 left of 99, as the drawing tab shows. So it no
        // longer appears on the ongoing tab.
        buy(mouse, 89);
        IndianaRecordsActivity records = start(IndianaRecordsActivity.class, new Intent());
        ViewPager pager = records.findViewById(R.id.viewpager);

        ListView ongoing = tab(pager, 0);
        // The rice period needs 99 with 30 taken, so it has 69 left and is still ongoing. Each
        // label's text in the row is followed by "|".
        assertTrue(texts(ongoing), texts(ongoing).contains("(第1期)五常 稻花香大米 10kg|进行中|总需    99|剩余    69|本期乐购：30人次|"));
        assertFalse(texts(ongoing), texts(ongoing).contains("罗技"));
        // A pull on this tab, then a swipe before its answer: this tab's pull still ends.
        PullToRefreshListView pull = (PullToRefreshListView) ongoing.getParent();
        pull.setRefreshing(true);
        // Idling the main looper starts the refresh before the swipe, so its request is still
        // pending when the tab changes.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView drawing = tab(pager, 1);
        await(() -> !pull.isRefreshing());
        assertTrue(texts(drawing), texts(drawing).contains("(第2期)罗技 M185 无线鼠标|揭晓中|总需    99|剩余    0|本期乐购：99人次|正在揭晓，请稍候|"));
        ListView drawn = tab(pager, 2);
        String band = texts(row(drawn, "(第1期)小米手环 2 心率监测"));
        // The drawn row must carry a winner name without "|", an eight-digit lucky number starting
        // with 1, and a draw time whose year starts with 2.
        assertTrue(band, band.matches(".*已揭晓\\|本期乐购：80人次\\|获得者：[^|]+\\|幸运号码：1\\d{7}\\|揭晓时间：2\\d{3}-.*"));
        click(row(drawing, "罗技"));
        Intent product = Shadows.shadowOf(records).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product extra is the period id, parsed as a long.
        assertEquals(Long.parseLong(mouse), product.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0));
    }

    /** Signing in once a day adds to the days in a row and the points; then the button is off. */
    @Test
    public void signInOnceADay() {
        login("13800000003", "123456");
        UserSignInActivity sign = start(UserSignInActivity.class, new Intent());
        // This user starts at 0 days in a row. The text has two spaces before the number.
        await(() -> text(sign, R.id.sign_in_days).equals("您已连续签到  0 天"));
        assertTrue(sign.findViewById(R.id.sign_in_image).isEnabled());
        click(sign.findViewById(R.id.sign_in_image));
        awaitToast("签到成功,获得10积分");
        await(() -> text(sign, R.id.sign_in_days).equals("您已连续签到  1 天"));
        assertFalse(sign.findViewById(R.id.sign_in_image).isEnabled());
        String info = call(l -> HttpService.getInformation(uid(), l, FAIL));
        // After the 10 points from signing in, the account info shows a score of 60.
        assertEquals("60", JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("userInfo").get("score").getAsString());

        // A fresh activity loads the state again and still has the button off on the same day.
        UserSignInActivity again = start(UserSignInActivity.class, new Intent());
        await(() -> text(again, R.id.sign_in_days).equals("您已连续签到  1 天"));
        assertFalse(again.findViewById(R.id.sign_in_image).isEnabled());
    }

    /** The multi-period page suggests goods that open their detail, and its button opens all goods. */
    @Test
    public void multiPeriodPage() {
        MuiltPartakeActivity muilt = start(MuiltPartakeActivity.class, new Intent());
        RecyclerView liked = muilt.findViewById(R.id.recyclerview_horizontal);
        await(() -> texts(liked).contains("Apple iPhone 6s 16G 玫瑰金|"));
        click(muilt.findViewById(R.id.no_goods_but));
        Intent all = Shadows.shadowOf(muilt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), all.getComponent().getClassName());
        // The button opens the main screen on tab 1, with the all-goods channel name as an extra.
        assertEquals(1, all.getIntExtra("BUNDLE_KEY_HOME_TAB_ID", 0));
        assertEquals("全部商品", all.getStringExtra("BROAD_KEY_ALL_Channel_Name"));
        click(liked.findViewById(R.id.iv_content));
        // The detail is started some time after the click, so the test polls until an intent is
        // recorded.
        await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent product = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The suggested goods' ids are all above 1000.
        assertTrue(product.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0) > 1000);
    }

    /** Discover opens the shares and the recharge page. */
    @Test
    public void discoverOpensSharesAndRecharge() {
        DiscoverActivity discover = start(DiscoverActivity.class, new Intent());
        click(discover.findViewById(R.id.ll_discover));
        assertEquals(ShareActivity.class.getName(), Shadows.shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
        click(discover.findViewById(R.id.ll_recharge));
        assertEquals(RechargeActivity.class.getName(), Shadows.shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
    }
}
