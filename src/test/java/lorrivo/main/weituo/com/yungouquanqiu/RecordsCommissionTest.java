/*
 * Drives the commission screen against the base class's test server. It logs in, waits for the
 * rows of the invited users, withdraws part of the remaining commission and checks the screen and
 * the account balance. It then tries to withdraw more than is left, and last makes the list
 * request fail.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lorrivo.main.weituo.com.yungouquanqiu.activity.CommissionActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RecordsCommissionTest extends RecordsBase {

    /** The commission from invited users' buys, withdrawn in part to the balance; more than is left is refused. */
    @Test
    public void commissionListAndWithdrawal() {
        login("13800000001", "123456");
        CommissionActivity commission = start(CommissionActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) commission.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitRow(list, "小米粉|138****0002|");
        waitRow(list, "138****0003|138****0003|");
        // 44.45 is this user's starting commission, and the later amounts are derived from it.
        assertEquals("剩余佣金:44.45", text(commission, R.id.user_syyj));

        ViewPager pager = commission.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        EditText money = commission.findViewById(R.id.et_money);
        click(commission.findViewById(R.id.btn_withdrawals));
        // With no amount entered, the withdrawal is refused by this toast.
        awaitToast("请输入转账金额,谢谢!");
        money.setText("10");
        click(commission.findViewById(R.id.btn_withdrawals));
        awaitToast("提现成功,已转入余额");
        // 44.45 less the 10 withdrawn is 34.45. The label changes after the request answers, so
        // the test polls it.
        await(() -> text(commission, R.id.user_syyj).equals("剩余佣金:34.45"));
        assertEquals("提现佣金:10.00", text(commission, R.id.user_txyj));
        // A successful withdrawal puts the pager back on the first tab, so the next attempt has to
        // select tab 1 again.
        assertEquals(0, pager.getCurrentItem());
        String info = call(l -> HttpService.getInformation(uid(), l, FAIL));
        assertEquals("510.00", JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("userInfo").get("money").getAsString());

        pager.setCurrentItem(1);
        // 34.46 is one cent above the 34.45 left, the smallest amount that must be refused. The
        // label stays as it was.
        money.setText("34.46");
        click(commission.findViewById(R.id.btn_withdrawals));
        awaitToast("可提现佣金不足");
        assertEquals("剩余佣金:34.45", text(commission, R.id.user_syyj));

        // A failed list request ends the progress and says so.
        server.setFailing("yongjin_detail");
        start(CommissionActivity.class, new Intent());
        awaitToast("网络连接异常,请重试!");
        server.setFailing(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
