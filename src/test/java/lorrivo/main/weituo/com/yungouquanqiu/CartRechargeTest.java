/*
 * Covers the recharge screen's fixed amounts, the error for an empty custom amount and the toasts
 * of the two payment routes. In this environment WeChat cannot be opened and Alipay reports
 * failure. It also checks WXPayEntryActivity's handling of paid and cancelled answers. The records
 * test first sees the empty page, then creates a failed Alipay order from it and pulls to refresh
 * until that order is listed.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.annotation.Config;

import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recharge and its records. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartRechargeTest extends ShopTestBase {

    @Test
    public void amountsAndUnpaidOrders() {
        login("13800000002", "123456");
        RechargeActivity recharge = start(RechargeActivity.class, new Intent());
        // The two arrays pair by index: button chongzhi_1 means 50, up to chongzhi_5, which means
        // 1000.
        int[] ids = {R.id.chongzhi_1, R.id.chongzhi_2, R.id.chongzhi_3, R.id.chongzhi_4, R.id.chongzhi_5};
        int[] amounts = {50, 100, 200, 500, 1000};
        for (int i = 0; i < ids.length; i++) {
            click(recharge.findViewById(ids[i]));
            assertEquals("充值金额：" + amounts[i] + "甜橙币", text(recharge, R.id.recharge_money_amount));
        }
        // chongzhi_6 is the custom amount field. Selecting it with nothing typed makes the
        // recharge button show the invalid-amount toast.
        click(recharge.findViewById(R.id.chongzhi_6));
        click(recharge.findViewById(R.id.recharge_btn));
        waitForToast("请输入正确的充值金额,谢谢!");
        ((EditText) recharge.findViewById(R.id.chongzhi_6)).setText("077");
        // The leading zero is dropped from the typed amount, so "077" reads back as "77".
        assertEquals("77", text(recharge, R.id.chongzhi_6));
        click(recharge.findViewById(R.id.recharge_btn)); // WeChat is the default
        waitForToast("无法打开微信支付,请确认已安装微信");
        // Checking Alipay switches the route away from the WeChat default.
        click(recharge.findViewById(R.id.recharge_alipay_check));
        click(recharge.findViewById(R.id.recharge_btn));
        waitForToast("支付失败");

        // The answer WeChat hands back after a recharge: paid shows the result, anything else closes.
        WXPayEntryActivity paid = start(WXPayEntryActivity.class, new Intent()
                .putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, 0));
        // Error code 0 counts as paid, and the screen shows the recharge-success title and
        // message.
        assertEquals("充值成功", text(paid, R.id.actionbar_tv_name));
        assertEquals("恭喜您，充值成功", text(paid, R.id.tv_state));
        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class, new Intent()
                .putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, -2));
        // A non-zero code (-2 here) finishes the screen instead of showing a result.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void recordsListTheOrders() throws Exception {
        // This fixture account starts with no recharge records, so the empty view is expected.
        login("13800000004", "123456");
        RechargeRecordActivity records = start(RechargeRecordActivity.class, new Intent());
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_empty_cart).getVisibility());
        // The empty page's button opens RechargeActivity, which is read back through startNext().
        click(records.findViewById(R.id.no_goods_but));
        RechargeActivity recharge = (RechargeActivity) startNext();
        // chongzhi_4 is the 500 amount, which is what the records row later shows.
        click(recharge.findViewById(R.id.chongzhi_4));
        click(recharge.findViewById(R.id.recharge_alipay_check));
        click(recharge.findViewById(R.id.recharge_btn));
        waitForToast("支付失败");

        ((PullToRefreshScrollView) records.findViewById(R.id.user_scrollView)).setRefreshing(true); // pull the empty page
        // The pull on the scroll view reloads the page, and rows then appear in the inner list.
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.ext_list)).getRefreshableView();
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_ly)).getText().toString().startsWith("支付宝\n"));
        // The row joins the amount with two decimals and the order state, separated by "/".
        assertEquals("500.00/失败", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.GONE, records.findViewById(R.id.ll_empty_cart).getVisibility());
    }
}
