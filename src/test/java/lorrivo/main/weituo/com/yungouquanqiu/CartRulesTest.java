package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;

import static org.junit.Assert.assertEquals;

/** The rules the cart rests on: ActiveUtils on the local database. */
public class CartRulesTest extends ShopTestBase {

    @Test
    public void activeUtilsCartRules() {
        // ActiveUtils only needs an activity, and any started screen serves.
        ActiveUtils cart = new ActiveUtils(start(RechargeActivity.class, new Intent()));
        // A new row: the remaining count up to 10, 1 above price 1, 1 in the limited zone.
        cart.insert(bean("1", "1.00", "25", "0"));
        cart.insert(bean("2", "1.00", "4", "0"));
        cart.insert(bean("3", "10.00", "25", "0"));
        cart.insert(bean("4", "1.00", "25", "1"));
        // Bean 1 has 25 remaining, so it gets 10. Bean 2 has only 4 remaining. Bean 3 costs 10.
        // Bean 4 is in the limited zone.
        assertEquals("10,4,1,1", sums(cart));
        // Adding again: one more, up to the remaining count; the limited zone stays at 1.
        cart.insert(bean("2", "1.00", "4", "0"));
        cart.insert(bean("3", "10.00", "25", "0"));
        cart.insert(bean("4", "1.00", "25", "1"));
        assertEquals("已达限购数量,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
        // Bean 2 stays at its remaining 4, bean 3 goes from 1 to 2, and bean 4 is refused with the
        // toast.
        assertEquals("10,4,2,1", sums(cart));
        cart.updateNumber(bean("1", "1.00", "25", "0"), 26);
        cart.updateNumber(bean("2", "1.00", "4", "0"), 3);
        cart.updateNumber(bean("4", "1.00", "25", "1"), 2);
        // 26 is over the 25 remaining and 2 is over the limit, so only bean 2 changes, to 3.
        assertEquals("10,3,2,1", sums(cart));
        // Limited-zone items recorded as bought are refused, wherever they stand in the record.
        SharedPreferencesUtils.saveStringArray("Purchase_SHARED_DATA", Arrays.asList("7,10", "8,10", "9,10"));
        cart.insert(bean("8", "1.00", "25", "1"));
        cart.insert(bean("9", "1.00", "25", "1"));
        assertEquals("限购专区每个商品限购1件,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
        // Neither 8 (in the middle of the record) nor 9 (at its end) is added.
        assertEquals("10,3,2,1", sums(cart));
        cart.delete("1");
        assertEquals("3,2,1", sums(cart));
        cart.delete();
        // An empty cart joins to "".
        assertEquals("", sums(cart));
    }

    /**
     * Only id, price, remaining count and pos vary; pos "1" is the limited zone.
     */
    private static TabIndexChildBean bean(String ids, String price, String remaining, String pos) {
        return new TabIndexChildBean(ids, "", "t" + ids, "", "", "", price, "100", "", remaining, "1", "", pos,
                "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, null, "");
    }

    private static String sums(ActiveUtils cart) {
        return cart.select().stream().map(b -> String.valueOf(b.getSum())).collect(Collectors.joining(","));
    }
}
