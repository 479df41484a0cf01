package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import com.android.volley.Response;
import com.wt.framework.pay.alipay.AliPayListener;
import com.wt.framework.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lorrivo.main.weituo.com.yungouquanqiu.activity.RechargeActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The rules the cart rests on: ActiveUtils on the local database, the server's payment, PayActivity's Alipay answer. */
public class CartRulesTest extends ShopTestBase {

    @Test
    public void activeUtilsCartRules() {
        ActiveUtils cart = new ActiveUtils(start(RechargeActivity.class, new Intent()));
        // A new row: the remaining count up to 10, 1 above price 1, 1 in the limited zone.
        cart.insert(bean("1", "1.00", "25", "0"));
        cart.insert(bean("2", "1.00", "4", "0"));
        cart.insert(bean("3", "10.00", "25", "0"));
        cart.insert(bean("4", "1.00", "25", "1"));
        assertEquals("10,4,1,1", sums(cart));
        // Adding again: one more, up to the remaining count; the limited zone stays at 1.
        cart.insert(bean("2", "1.00", "4", "0"));
        cart.insert(bean("3", "10.00", "25", "0"));
        cart.insert(bean("4", "1.00", "25", "1"));
        assertEquals("已达限购数量,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
        assertEquals("10,4,2,1", sums(cart));
        cart.updateNumber(bean("1", "1.00", "25", "0"), 26);
        cart.updateNumber(bean("2", "1.00", "4", "0"), 3);
        cart.updateNumber(bean("4", "1.00", "25", "1"), 2);
        assertEquals("10,3,2,1", sums(cart));
        // Limited-zone items recorded as bought are refused, wherever they stand in the record.
        SharedPreferencesUtils.saveStringArray("Purchase_SHARED_DATA", Arrays.asList("7,10", "8,10", "9,10"));
        cart.insert(bean("8", "1.00", "25", "1"));
        cart.insert(bean("9", "1.00", "25", "1"));
        assertEquals("限购专区每个商品限购1件,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
        assertEquals("10,3,2,1", sums(cart));
        cart.delete("1");
        assertEquals("3,2,1", sums(cart));
        cart.delete();
        assertEquals("", sums(cart));
    }

    @Test
    public void paymentNeedsTheBalanceAndASoldOutPeriodIsDrawn() throws Exception {
        server.setDrawDelay(300);
        JSONObject item = new JSONArray(answer(l -> HttpService.getTypeList(119, 10, 1, l, null))).getJSONObject(0);
        long id = item.getLong("id");
        String left = item.getString("shenyurenshu"); // at price 10: above user 3's 50, below user 4's 1000
        String goods = "{\"" + id + "\":{\"num\":" + left + ",\"shenyu\":" + left + ",\"money\":10}}";
        String refused = answer(l -> HttpService.sendPaySubmit("3", goods, true, "", false, "", l, null));
        assertEquals("余额不足", new JSONObject(refused).getString("msg"));
        assertEquals(left, detail(id).getString("shenyurenshu"));

        assertEquals("{\"state\":0}", answer(l -> HttpService.sendPaySubmit("4", goods, true, "", false, "", l, null)));
        assertEquals("Y", detail(id).getString("q_showtime")); // sold out: counting down
        Thread.sleep(400);
        JSONObject drawn = detail(id);
        assertEquals("N", drawn.getString("q_showtime"));
        assertNotEquals("", drawn.getString("q_user_code"));
        assertNotEquals("", drawn.getString("nextQishu"));
    }

    @Test
    public void unpaidAlipayReportsAnError() {
        RechargeActivity host = start(RechargeActivity.class, new Intent());
        int[] calls = new int[3]; // success, error, pending
        host.setPayListener(new AliPayListener() {
            public void setAliPaySuccess() {
                calls[0]++;
            }

            public void setAliPayError() {
                calls[1]++;
            }

            public void setAliPayIng() {
                calls[2]++;
            }
        });
        host.aliPay("1.00", "order-1");
        waitFor(() -> calls[1] == 1);
        assertEquals(0, calls[0] + calls[2]);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    private static TabIndexChildBean bean(String ids, String price, String remaining, String pos) {
        return new TabIndexChildBean(ids, "", "t" + ids, "", "", "", price, "100", "", remaining, "1", "", pos,
                "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, null, "");
    }

    private static String sums(ActiveUtils cart) {
        return cart.select().stream().map(b -> String.valueOf(b.getSum())).collect(Collectors.joining(","));
    }

    private static JSONObject detail(long id) throws Exception {
        return new JSONArray(answer(l -> HttpService.getProductDetails(id, l, null))).getJSONObject(0);
    }

    private static String answer(Consumer<Response.Listener<String>> request) {
        String[] out = new String[1];
        request.accept(s -> out[0] = s);
        waitFor(() -> out[0] != null);
        return out[0];
    }
}
