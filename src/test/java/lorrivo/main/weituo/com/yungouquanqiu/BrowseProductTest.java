/*
 * Drives ProductDetailActivity through the BrowseBase helpers and checks what the screen shows and
 * which screens its buttons start. Each test starts the screen with a shopping id, and detail()
 * waits for the title so that later reads see loaded data. opens() clicks a view, asserts the
 * started intent's target class and returns the intent so that extras can be checked. The three
 * tests cover an open period the logged-in user joined, a failed details request that leaves the
 * buttons inert, and a sold-out period that counts down, names its winner and links to the next
 * period.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wt.framework.widget.ChildViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.BuyRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.OldStageActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseProductTest extends BrowseBase {

    /**
     * The id arrives as a string but is put as a long extra, so a non-numeric id throws
     * NumberFormatException here. A non-empty title is the sign that the details request has
     * answered.
     */
    private static ProductDetailActivity detail(String id) {
        ProductDetailActivity d = start(ProductDetailActivity.class, new Intent().putExtra("BUNDLE_KEY_SHOPPING_ID", Long.parseLong(id)));
        waitFor(() -> text(d, R.id.goods_detail_title).length() > 0);
        return d;
    }

    /**
     * If the click starts nothing and clickStarts yields null, getComponent() throws
     * NullPointerException rather than failing an assertion.
     */
    private static Intent opens(ProductDetailActivity d, int id, Class<?> screen) {
        Intent intent = clickStarts(d.findViewById(id));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void detailOfAnOpenPeriodWithMyCodes() throws Exception {
        // The fixture account has 100 shares in this period, which the participation checks below
        // rely on.
        login("13800000001", "123456");
        String id = open("Apple iPhone 6s 16G 玫瑰金").get("id").getAsString();
        ProductDetailActivity d = detail(id);
        assertEquals("(第1期) Apple iPhone 6s 16G 玫瑰金", text(d, R.id.goods_detail_title));
        assertEquals("总需 5288", text(d, R.id.goods_detail_total));
        assertEquals("剩余 4838", text(d, R.id.goods_detail_remain));
        // Progress is the sold share as an integer percent: 5288 - 4838 = 450 sold, and 450 * 100
        // / 5288 = 8 after integer division.
        assertEquals(450 * 100 / 5288, ((ProgressBar) d.findViewById(R.id.goods_detail_progress)).getProgress());
        assertNotNull(((ChildViewPager) d.findViewById(R.id.home_tabPager)).getAdapter());
        assertTrue(d.findViewById(R.id.goods_detail_buying_area).isShown());

        // The user took part: the count, and all the codes in the dialog.
        String codes = ask("/mobile/ajax/getDataserver/" + id + "/1").getAsJsonArray().get(0).getAsJsonObject().get("goucode").getAsString();
        assertEquals("您参与了:100人次", text(d, R.id.goods_detail_participate_numberTime));
        click(d.findViewById(R.id.goods_detail_participate_list_more));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(codes, ((TextView) dialog.findViewById(R.id.dialog_tv_ygcode)).getText().toString());
        // The codes come back as one comma-separated string, and 100 entries match the 100 shown
        // on the count line.
        assertEquals(100, codes.split(",").length);

        // Add to cart, buy now (the cart tab), and the pages of the product.
        click(d.findViewById(R.id.goods_detail_buy_cart));
        assertEquals("已添加到购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(d, R.id.goods_detail_buyCart_textValue));
        // Buy now opens MainActivity on tab 3, which is the tab CartTabTest opens as the cart.
        assertEquals(3, opens(d, R.id.goods_detail_buy_rightnow, MainActivity.class).getIntExtra("BUNDLE_KEY_HOME_TAB_ID", -1));
        assertEquals("http://shop.example/letgo/block/detail-pic.html?id=" + id + "&nomenu=0",
                opens(d, R.id.goods_detail_menu_pic_detail, WebActivity.class).getStringExtra("BUNDLE_KEY_Url"));
        assertEquals(id, opens(d, R.id.goods_detail_menu_old_stage, OldStageActivity.class).getStringExtra("BUNDLE_KEY_SD_SHOP_ID"));
        assertEquals(id, opens(d, R.id.goods_detail_menu_all, BuyRecordsActivity.class).getStringExtra("BUNDLE_KEY_SD_SHOP_ID"));
        assertEquals(id, opens(d, R.id.goods_detail_menu_share_order, ShareActivity.class).getStringExtra("BUNDLE_KEY_SD_SHOP_ID"));

        // The system recreates the screen from its saved state, banner pages included.
        ActivityController<ProductDetailActivity> again = Robolectric.buildActivity(ProductDetailActivity.class, d.getIntent()).setup();
        // The test waits until the banner pager has children, so the saved state holds banner
        // pages before the recreate.
        waitFor(() -> ((ViewGroup) again.get().findViewById(R.id.home_tabPager)).getChildCount() > 0);
        // recreate() runs the save and restore cycle on the second instance. The title wait that
        // follows fails if the restored screen never reloads.
        again.recreate();
        waitFor(() -> text(again.get(), R.id.goods_detail_title).length() > 0);
    }

    /** Before the details arrive (here the request fails), the buttons that need them do nothing. */
    @Test
    public void detailButtonsWaitForTheDetails() {
        // Only getDataserver requests fail, so the details never load. The failure is cleared
        // before the clicks, so a started intent could only come from a button.
        server.setFailing("getDataserver");
        ProductDetailActivity d = start(ProductDetailActivity.class, new Intent().putExtra("BUNDLE_KEY_SHOPPING_ID", 1L));
        waitForToast("网络连接异常,请重试!");
        server.setFailing(null);
        for (int id : new int[]{R.id.goods_detail_buy_cart, R.id.goods_detail_buy_rightnow, R.id.goods_detail_announced_calc, R.id.goods_detail_menu_pic_detail,
                R.id.goods_detail_menu_old_stage, R.id.goods_detail_menu_share_order, R.id.goods_detail_menu_all}) {
            // A null result means the click started no activity.
            assertNull(clickStarts(d.findViewById(id)));
        }
    }

    @Test
    public void detailCountsDownThenShowsTheWinner() throws Exception {
        // The delay keeps the sold-out period in the announcing state long enough for the
        // countdown to be seen.
        server.setDrawDelay(10000);
        String id = sellOut("4", "小熊 全自动酸奶机");
        ProductDetailActivity d = detail(id);
        // The timer text must read "00:", then two digits, a colon and at least one digit, while
        // the announcing area is visible.
        tickUntil(() -> d.findViewById(R.id.goods_detail_announcing_area).isShown()
                && text(d, R.id.goods_detail_timeView).matches("00:\\d\\d:\\d+"));
        tickUntil(() -> d.findViewById(R.id.goods_detail_announced_area).isShown());
        // Winner name and code are compared with the server's own record for the period, not with
        // fixed strings.
        JsonObject drawn = ask("/mobile/ajax/getDataserver/" + id).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("获得者：" + drawn.get("q_user").getAsString(), text(d, R.id.goods_detail_announced_text1));
        assertEquals(drawn.get("q_user_code").getAsString(), text(d, R.id.goods_detail_announced_num));
        assertEquals(View.GONE, d.findViewById(R.id.goods_detail_announcing_area).getVisibility());
        // The calculation page uses nomenu=1, while the picture detail page above uses nomenu=0.
        assertEquals("http://shop.example/?/mobile/mobile/calResult/" + id + "/init&nomenu=1",
                opens(d, R.id.goods_detail_announced_calc, WebActivity.class).getStringExtra("BUNDLE_KEY_Url"));

        // The next period, open now.
        assertEquals("第2期 在火热进行中...", text(d, R.id.goods_detail_going_text));
        // The intent from the next-period button is started as it is, so the second screen loads
        // from the extras that the first screen put in it.
        Intent next = opens(d, R.id.goods_detail_going_but, ProductDetailActivity.class);
        ProductDetailActivity second = start(ProductDetailActivity.class, next);
        waitFor(() -> text(second, R.id.goods_detail_title).startsWith("(第2期)"));
        assertEquals("剩余 20", text(second, R.id.goods_detail_remain));
    }
}
