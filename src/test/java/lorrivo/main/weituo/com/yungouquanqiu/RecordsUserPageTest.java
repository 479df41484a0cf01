/*
 * Follows a sharer's avatar to their user page and walks its three tabs: records, wins and shares.
 * Setup wins and delivers a period with zero draw delay. It then publishes a share with six photos
 * straight through HttpService, so every tab has data. The last step posts a comment through
 * HttpService and checks that the detail page counts it.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;

import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserParticipateActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSingleActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsUserPageTest extends RecordsBase {

    /** A sharer's avatar opens their page; its tabs show their records, wins and shares, each opening its detail. */
    @Test
    public void userPageTabs() throws Exception {
        login("13800000004", "123456");
        server.setDrawDelay(0);
        String brush = openPeriod("牙刷");
        buy(brush, 299);
        server.deliver(brush);
        // Builds a JSON array of six identical image objects, joined by commas inside brackets.
        String sixPhotos = "[" + String.join(",", Collections.nCopies(6, "{\"image\":\"AAAA\"}")) + "]";
        call(l -> HttpService.publishShared(uid(), brush, "牙刷", "刷得很干净，一块钱就中了，太开心了", sixPhotos, l, FAIL));

        UserSingleActivity mine = start(UserSingleActivity.class, new Intent());
        ListView shares = ((PullToRefreshListView) mine.findViewById(R.id.par_list)).getRefreshableView();
        click(waitRow(shares, "牙刷").findViewById(R.id.share_icon));
        // The avatar opens the user page. The cast throws, failing the test, if another activity
        // came up.
        UserParticipateActivity page = (UserParticipateActivity) startNext();
        assertEquals("昵 称：购物达人", text(page, R.id.user_participate_nickName));
        ViewPager pager = page.findViewById(R.id.content_pager);

        ListView records = tab(pager, 0);
        View record = waitRow(records, "(第1期)飞利浦 声波电动牙刷");
        // The winner shown on the record is this user's nickname, the same as in the page header.
        assertTrue(texts(record), texts(record).contains("已揭晓|本期乐购：299人次|获得者：购物达人|"));
        // A pull on this tab, then a swipe before its answer: this tab's pull still ends.
        PullToRefreshListView pull = (PullToRefreshListView) records.getParent();
        pull.setRefreshing(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 is clicked while tab 0's refresh is still pending. The test then waits for that
        // refresh to end.
        click(waitRow(tab(pager, 1), "飞利浦").findViewById(R.id.newPrizeActivity_listViewItem_image));
        await(() -> !pull.isRefreshing());
        Intent product = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(Long.parseLong(brush), product.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0));
        click(waitRow(tab(pager, 2), "刷得很干净").findViewById(R.id.share_area_info));
        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        // One comment is posted on the share id taken from the detail intent, so the detail
        // started next shows a count of 1.
        call(l -> HttpService.sendPinglun(detail.getStringExtra("BUNDLE_KEY_ShareDetail_ID"), uid(), "六张照片都很清楚，看得出很满意", l, FAIL));
        ShareDetailActivity shown = start(ShareDetailActivity.class, detail);
        await(() -> RecordsBase.texts(shown.getWindow().getDecorView()).contains("刷得很干净"));
        await(() -> text(shown, R.id.share_discuss_cnt).equals("共1条评论"));
    }
}
