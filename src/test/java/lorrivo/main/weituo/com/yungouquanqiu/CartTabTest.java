/*
 * Exercises CartFragment on MainActivity's tab 3. The first test covers row totals, count edits, a
 * delete with confirm and cancel, and a checkout paid from balance and points. The second covers a
 * checkout refused for low balance and orders left unpaid through WeChat or Alipay.
 * mainWithHomeItems fills the cart from the Home grid, and CartAddTest.goodsRow adds a
 * limited-zone item. cartTab finds the fragment's view and waits for its rows. The expected totals
 * depend on the fixture accounts' balances and points, as noted at each login.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.CartFragment;
import lorrivo.main.weituo.com.yungouquanqiu.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The cart tab. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTabTest extends ShopTestBase {

    @Test
    public void countsDeleteAndCheckoutFromBalanceAndPoints() throws Exception {
        login("13800000001", "123456"); // balance 500, points 1000; has bought the first limited item
        // The first two Home goods are added, each at its default count.
        MainActivity main = mainWithHomeItems(2);
        // Row 1 of category 7 is a limited-zone item not yet bought by this account.
        View lego = CartAddTest.goodsRow(main, 7, "120", 1);
        click(lego.findViewById(R.id.home_class_goods_addCart));
        // cartTab waits for more than 3 children because the list holds a payment footer after the
        // three rows.
        View cart = cartTab(main, 3);
        // Later edits show the split: 21 = 10 for row 0 (price 1) + 10 for row 1 + 1 for the
        // limited item.
        assertEquals("共3件 总计:21甜橙币", tv(cart, R.id.cart_title_tip));

        ListView list = cart.findViewById(R.id.cart_list);
        View row = list.getChildAt(0);
        EditText count = row.findViewById(R.id.cart_cnt_value);
        // An oversized count is clamped to the row's remaining number, which is read from the
        // adapter's bean.
        count.setText("99999");
        String remaining = ((TabIndexChildBean) list.getAdapter().getItem(0)).getShenyurenshu();
        assertEquals(remaining, count.getText().toString());
        count.setText("5");
        // Dropping row 0 from 10 to 5 shares lowers the total from 21 to 16.
        assertEquals("共3件 总计:16甜橙币", tv(cart, R.id.cart_title_tip));
        click(row.findViewById(R.id.cart_cnt_add));
        click(row.findViewById(R.id.cart_cnt_add));
        assertEquals("7", count.getText().toString());
        click(row.findViewById(R.id.cart_cnt_sub));
        click(row.findViewById(R.id.cart_cnt_sub));
        // Two adds and two subtracts bring the count back to 5, so the total is 16 again.
        assertEquals("共3件 总计:16甜橙币", tv(cart, R.id.cart_title_tip));
        View secondRow = list.getChildAt(1);
        // The remain button sets the row's count to its remaining number.
        click(secondRow.findViewById(R.id.cart_end_remain));
        assertEquals(((TabIndexChildBean) list.getAdapter().getItem(1)).getShenyurenshu(),
                ((EditText) secondRow.findViewById(R.id.cart_cnt_value)).getText().toString());

        click(secondRow.findViewById(R.id.cart_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.dialog_btn_cancel));
        assertFalse(confirm.isShowing());
        // Cancel keeps all three rows, and the count of 4 includes the footer.
        assertEquals(4, list.getAdapter().getCount()); // three rows and the payment footer
        click(secondRow.findViewById(R.id.cart_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ensure));
        waitFor(() -> "2".equals(text(main, R.id.tv_cart_num)));
        // With row 1 removed, the total is 5 + 1 = 6.
        assertEquals("共2件 总计:6甜橙币", tv(cart, R.id.cart_title_tip));

        ((CheckBox) cart.findViewById(R.id.cart_pay_gift_check)).setChecked(true);
        ((EditText) cart.findViewById(R.id.et_pay_gift_cnt)).setText("300");
        click(cart.findViewById(R.id.cart_title_btn));
        // Paying 6 with 300 points leaves 3 for the balance, so 500 becomes 497, and the points
        // shown drop from 1000 to 700.
        waitFor(() -> tv(cart, R.id.cart_pay_account_cnt).equals("(帐号余额：497.00甜橙币)"));
        assertEquals("(可用积分：700)", tv(cart, R.id.cart_pay_gift_cnt));
        assertEquals("0", text(main, R.id.tv_cart_num));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty_cart).getVisibility());
        ViewGroup like = (ViewGroup) ((ViewGroup) ((ViewGroup) cart.findViewById(R.id.recyclerview_horizontal)).getChildAt(0)).getChildAt(0);
        // The empty cart shows a horizontal strip of suggestions, read through two nested view
        // groups.
        assertEquals(8, like.getChildCount()); // "you may like" on the empty cart
        // After checkout the limited item counts as bought, so adding it again is refused.
        click(lego.findViewById(R.id.home_class_goods_addCart)); // the limited-zone purchase is recorded
        assertEquals("限购专区每个商品限购1件,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());

        click(cart.findViewById(R.id.no_goods_but));
        // The empty cart's button moves the pager to page 1, the All tab.
        waitFor(() -> main.mViewPager.getCurrentItem() == 1);
    }

    @Test
    public void checkoutRefusedOrLeftUnpaid() throws Exception {
        login("13800000003", "123456"); // balance 50
        // A single Home item keeps the checkout small, so only the count raise below pushes it
        // past the balance.
        MainActivity main = mainWithHomeItems(1);
        View cart = cartTab(main, 1);
        ListView list = cart.findViewById(R.id.cart_list);
        // Raising the count to the remaining number lifts the total above the account's 50
        // balance, which brings the insufficient-balance toast.
        click(list.getChildAt(0).findViewById(R.id.cart_end_remain));
        click(cart.findViewById(R.id.cart_title_btn));
        waitForToast("余额不足，请使用第三方支付！");

        ((CheckBox) cart.findViewById(R.id.cart_pay_weixin)).setChecked(true);
        click(cart.findViewById(R.id.cart_title_btn));
        waitForToast("无法打开微信支付,请确认已安装微信");
        ((CheckBox) cart.findViewById(R.id.cart_pay_alipay)).setChecked(true);
        click(cart.findViewById(R.id.cart_title_btn));
        waitForToast("支付失败");
        // Neither route paid, so the cart keeps its one row plus the footer, the badge stays at 1
        // and the balance is unchanged.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", text(main, R.id.tv_cart_num));
        assertEquals("(帐号余额：50.00甜橙币)", tv(cart, R.id.cart_pay_account_cnt));

        // WeChat's answer to the cart's order arrives at WXPayEntryActivity: paid clears the cart.
        WXPayEntryActivity result = start(WXPayEntryActivity.class, new Intent()
                .putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, 0));
        assertEquals("购买成功", text(result, R.id.actionbar_tv_name));
        assertEquals("恭喜您，参与成功", text(result, R.id.tv_state));
        // A paid answer with code 0 empties the cart, and the badge drops to 0.
        waitFor(() -> "0".equals(text(main, R.id.tv_cart_num)));
    }

    /** MainActivity with the first n goods of Home added to the cart. */
    private static MainActivity mainWithHomeItems(int n) {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView home = main.findViewById(R.id.home_goods_list);
        // The wait needs at least n cells, so that getChildAt(i) exists for each i below n.
        waitFor(() -> home.getChildCount() >= n);
        for (int i = 0; i < n; i++) {
            click(home.getChildAt(i).findViewById(R.id.home_class_goods_addCart));
        }
        return main;
    }

    /** Opens the cart tab and returns its view once it lists the rows. */
    private static View cartTab(MainActivity main, int rows) {
        // Tab 3 holds the CartFragment.
        main.mViewPager.setCurrentItem(3);
        View cart = null;
        // The last CartFragment found wins. If there is none, cart stays null and the next line
        // throws NullPointerException.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) {
                cart = ((CartFragment) f).getView();
            }
        }
        ListView list = cart.findViewById(R.id.cart_list);
        // The count is compared with "greater than rows" because the payment footer adds one child
        // after the item rows.
        waitFor(() -> list.getChildCount() > rows);
        return cart;
    }

    /**
     * Unlike text(), which is given an activity, this reads a TextView under any root view, such
     * as the fragment's.
     */
    private static String tv(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
