/*
 * Opens single product screens directly with a period id taken from the stub server's goods list,
 * and checks them against the server's answers. The first test covers past periods with their
 * winner. The second covers the buy records of a period, with paging and a failed pull. The third
 * covers shared orders, their detail and the comment form. row reads text from a laid-out list row
 * after settle. RecordsBase supplies buying, finding a row by its text and reaching a tab of the
 * user page.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.BuyRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.OldStageActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserParticipateActivity;

import static org.junit.Assert.assertEquals;

public class BrowsePagesTest extends BrowseBase {

    /**
     * The index counts attached child views, not adapter positions, so it matches the adapter only
     * while every row is on screen; settle first lets the list lay its rows out.
     */
    private static String row(ListView list, int index, int id) {
        settle();
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void pastPeriodsOfAProduct() throws Exception {
        // The shop id goes in as a string extra, while the detail intent checked below carries a
        // period id as a long.
        OldStageActivity old = start(OldStageActivity.class, new Intent().putExtra("BUNDLE_KEY_SD_SHOP_ID", open("小米手环 2 心率监测").get("id").getAsString()));
        ListView list = ((PullToRefreshListView) old.findViewById(R.id.buy_records_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The expected row is the band's first-period draw in the server's newest-draws list,
        // compared with the list's last row.
        JsonObject first = ask("/mobile/ajax/getLotteryList/0/10/1").getAsJsonObject().getAsJsonArray("listItems").asList().stream()
                .map(e -> e.getAsJsonObject()).filter(o -> o.get("title").getAsString().startsWith("小米手环") && o.get("qishu").getAsString().equals("1"))
                .findFirst().get();
        assertEquals("获得者：" + first.get("q_user").getAsString(), row(list, list.getAdapter().getCount() - 1, R.id.record_info1));
        assertEquals("幸运号码：" + first.get("q_user_code").getAsString(), row(list, list.getAdapter().getCount() - 1, R.id.record_info2));
        // Tapping that row's area must start the product detail of the drawn period, with its id
        // as the long extra.
        Intent detail = clickStarts(list.getChildAt(list.getAdapter().getCount() - 1).findViewById(R.id.record_area));
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.get("id").getAsLong(), detail.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0));
    }

    @Test
    public void buyRecordsOfAPeriod() throws Exception {
        BuyRecordsActivity records = start(BuyRecordsActivity.class, new Intent().putExtra("BUNDLE_KEY_SD_SHOP_ID", open("Apple iPhone 6s 16G 玫瑰金").get("id").getAsString()));
        PullToRefreshListView pull = records.findViewById(R.id.buy_records_list);
        ListView list = pull.getRefreshableView();
        // Three seeded records are expected; a pull up with nothing more answers "暂无数据" and must
        // leave the three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Newest first (seeded: 幸运星 100, 小米粉 300, 购物达人 50).
        assertEquals("购物达人", row(list, 0, R.id.record_tv_name));
        assertEquals("乐购了50人次", row(list, 0, R.id.record_tv_buy));
        assertEquals("幸运星", row(list, 2, R.id.record_tv_name));
        pull(pull, true);
        waitForToast("暂无数据");
        assertEquals(3, list.getAdapter().getCount());

        // Eleven records: a failed pull-up, then the next one brings the second page.
        login("13800000001", "123456");
        // Eight purchases of one each bring the period to eleven records, one more than the ten
        // rows the pull down reloads.
        for (int i = 0; i < 8; i++) {
            RecordsBase.buy(records.getIntent().getStringExtra("BUNDLE_KEY_SD_SHOP_ID"), 1);
        }
        pull(pull, false);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // With the records route failing, the pull up must still end its refreshing state;
        // tickUntil steps the real clock until it has.
        server.setFailing("buyrecords");
        pull(pull, true);
        tickUntil(() -> !pull.isRefreshing());
        server.setFailing(null);
        pull(pull, true);
        // The retried pull up must add the eleventh record as page two.
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void sharesAndPostingAComment() throws Exception {
        ShareActivity all = start(ShareActivity.class, new Intent());
        ListView allList = ((PullToRefreshListView) all.findViewById(R.id.lv_content)).getRefreshableView();
        // Without a shop id the share list shows every share, three here.
        waitFor(() -> allList.getAdapter().getCount() == 3);
        // One photo fills one slot, here and on the sharer's page.
        settle();
        // The row is found by its title text; its single photo leaves the third image slot hidden.
        View mouse = RecordsBase.row(allList, "罗技");
        assertEquals(View.GONE, mouse.findViewById(R.id.share_image3).getVisibility());
        // The sharer's icon asks to start the user page; that intent is started for real, and tab
        // 2 of its pager must show the same share with the same hidden slot.
        UserParticipateActivity sharer = start(UserParticipateActivity.class, clickStarts(mouse.findViewById(R.id.share_icon)));
        View shared = RecordsBase.waitRow(RecordsBase.tab(sharer.findViewById(R.id.content_pager), 2), "罗技");
        assertEquals(View.GONE, shared.findViewById(R.id.share_image3).getVisibility());
        String bandId = open("小米手环 2 心率监测").get("id").getAsString();
        // With the band's shop id the list narrows to that product's single share.
        ShareActivity band = start(ShareActivity.class, new Intent().putExtra("BUNDLE_KEY_SD_SHOP_ID", bandId));
        ListView list = ((PullToRefreshListView) band.findViewById(R.id.lv_content)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小米手环 2 心率监测", row(list, 0, R.id.share_title));
        Intent open = clickStarts(list.getChildAt(0).findViewById(R.id.share_area_info));

        // The detail, then a comment: too short, then posted by a logged-in user.
        login("13800000002", "123456");
        // The detail is started after the login, so the comment below is sent as that user.
        ShareDetailActivity detail = start(ShareDetailActivity.class, open);
        ListView comments = detail.findViewById(R.id.lv_huifu);
        waitFor(() -> text(detail, R.id.share_detail_user).length() > 0);
        // The shaidan route for the band, page 1, gives the sharer's name expected on the detail.
        String winner = ask("/mobile/ajax/shaidan/&shopid=" + bandId + "&p=1").getAsJsonArray().get(0).getAsJsonObject().get("username").getAsString();
        assertEquals("用户名：" + winner, text(detail, R.id.share_detail_user));
        assertEquals("获得商品：小米手环 2 心率监测", text(detail, R.id.share_goods));
        assertEquals("共1条评论", text(detail, R.id.share_discuss_cnt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.share_image2).getVisibility());
        ((TextView) detail.findViewById(R.id.discuss_input)).setText("太短了");
        // A three-character text is refused with the minimum-length toast.
        click(detail.findViewById(R.id.discuss_send));
        assertEquals("评论内容最少为15个字符", ShadowToast.getTextOfLatestToast());
        ((TextView) detail.findViewById(R.id.discuss_input)).setText("这个手环看起来很不错呀，我也想要一个");
        click(detail.findViewById(R.id.discuss_send));
        waitForToast("评论成功");
        // The posted comment becomes the second row, under the logged-in user's name; after it,
        // the count must read two and the input be emptied.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("共2条评论", text(detail, R.id.share_discuss_cnt));
        assertEquals("小米粉", row(comments, 1, R.id.discuss_user));
        assertEquals("", text(detail, R.id.discuss_input));
    }
}
