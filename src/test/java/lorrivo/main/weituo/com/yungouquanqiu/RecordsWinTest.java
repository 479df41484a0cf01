/*
 * Tests the winning-record screen's address and confirmation flow. The first test adds an address
 * through HttpService, confirms the win through the dialog, then has it delivered and follows the
 * share button to the editor. The second opens a win with no address and is sent to the address
 * list with the win's id. There it adds two addresses, deletes the chosen one, confirms the other
 * and returns to the wins. pullUp and text are helpers used by both tests.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lorrivo.main.weituo.com.yungouquanqiu.activity.RecordShareEditActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WinningRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsWinTest extends RecordsBase {

    /** A win takes the default address, is confirmed through the dialog, and once shipped can be shared. */
    @Test
    public void winConfirmAddressThenShare() throws Exception {
        login("13800000001", "123456");
        server.setDrawDelay(0);
        String rice = openPeriod("稻花香");
        buy(rice, 69);
        // The address is added before the wins screen opens, so the row already shows it.
        call(l -> HttpService.addUserAddress(uid(), "广东省", "深圳市", "南山区", "科技园1号", "518000", "张三", "", "", "", "13912345678", l, FAIL));

        WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) wins.findViewById(R.id.par_list)).getRefreshableView();
        waitRow(list, "五常");
        // pullUp loads the empty second page and scrolls back. The row is then looked up again
        // instead of reusing the earlier view.
        pullUp(list);
        View row = waitRow(list, "五常");
        // The address line is the name, two spaces, the phone and a newline, then province, city,
        // district and street run together.
        assertEquals("张三  13912345678\n广东省深圳市南山区科技园1号", text(row, R.id.newPrizeActivity_listViewItem_topAddressValue));
        click(row.findViewById(R.id.newPrizeActivity_listViewItem_bottomBut));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the same address without the name and phone.
        assertEquals("收货地址：广东省深圳市南山区科技园1号", ((TextView) dialog.findViewById(R.id.dialog_confirm_address)).getText().toString());
        click(dialog.findViewById(R.id.dialog_confirm_ensure));
        awaitToast("确认收货成功,尽快为您发货");
        // Once confirmed, the row shows the awaiting-shipment state.
        assertTrue(texts(waitRow(list, "待发货")).contains("五常"));

        server.deliver(rice);
        WinningRecordActivity shipped = start(WinningRecordActivity.class, new Intent());
        ListView shippedList = ((PullToRefreshListView) shipped.findViewById(R.id.par_list)).getRefreshableView();
        View shippedRow = waitRow(shippedList, "去嗮单");
        // Delivery adds the logistics line, and the bottom button becomes the share button.
        assertTrue(texts(shippedRow), texts(shippedRow).contains("五常") && texts(shippedRow).contains("物流信息：顺丰速运SF"));
        click(shippedRow.findViewById(R.id.newPrizeActivity_listViewItem_bottomBut));
        Intent next = Shadows.shadowOf(shipped).getNextStartedActivity();
        assertEquals(RecordShareEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the period id as a string extra.
        assertEquals(rice, next.getStringExtra("BUNDLE_KEY_SD_SHOP_ID"));
    }

    /** Without an address the win asks for one: the address list in selection mode confirms the chosen one for the win. */
    @Test
    public void winWithoutAddressPicksOneFromTheList() throws Exception {
        login("13800000002", "123456");
        server.setDrawDelay(0);
        String yogurt = openPeriod("酸奶机");
        buy(yogurt, 16);
        // The controller is kept so the wins screen can be paused and resumed later, as when
        // coming back from the address list.
        ActivityController<WinningRecordActivity> controller = Robolectric.buildActivity(WinningRecordActivity.class, new Intent()).setup();
        WinningRecordActivity wins = controller.get();
        ListView list = ((PullToRefreshListView) wins.findViewById(R.id.par_list)).getRefreshableView();
        waitRow(list, "小熊 全自动酸奶机");
        pullUp(list);
        View row = waitRow(list, "小熊 全自动酸奶机");
        assertEquals("请填写收货地址", text(row, R.id.newPrizeActivity_listViewItem_topAddressValue));
        click(row.findViewById(R.id.newPrizeActivity_listViewItem_bottomBut));
        // With no address, the button shows a toast and starts the address list, passing the win's
        // id.
        awaitToast("请先选择收货地址");
        Intent select = Shadows.shadowOf(wins).getNextStartedActivity();
        assertEquals(UserInfoAddressActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(yogurt, select.getStringExtra("BUNDLE_KEY_SELECTE_WINNING_ID"));

        // Both addresses are added before the list is started with the captured intent, so the
        // list shows both.
        call(l -> HttpService.addUserAddress(uid(), "北京", "北京", "海淀区", "中关村大街1号", "100080", "李四", "", "", "", "13700000000", l, FAIL));
        call(l -> HttpService.addUserAddress(uid(), "上海", "上海", "徐汇区", "漕溪路1号", "200030", "王五", "", "", "", "13700000001", l, FAIL));
        UserInfoAddressActivity addresses = start(UserInfoAddressActivity.class, select);
        ListView choices = addresses.findViewById(R.id.user_address_listView);
        // A pick that is then deleted (swipe menu) is no pick.
        click(waitRow(choices, "收货人：王五").findViewById(R.id.user_address_item_check));
        // A long click at position 1 shows the row's menu. The delete button is taken as the first
        // child of the row's second child.
        choices.getOnItemLongClickListener().onItemLongClick(choices, row(choices, "收货人：王五"), 1, 0);
        click(((ViewGroup) ((ViewGroup) row(choices, "收货人：王五")).getChildAt(1)).getChildAt(0));
        awaitToast("删除成功");
        click(addresses.findViewById(R.id.user_address_list_button_ok));
        // The checked address has been deleted, so OK finds no valid pick and refuses.
        awaitToast("请选择正确的收货地址后,再确认！");
        click(waitRow(choices, "收货人：李四").findViewById(R.id.user_address_item_check));
        click(addresses.findViewById(R.id.user_address_list_button_ok));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Here the city equals the province and appears only once. The text is 北京, then 海淀区, then
        // the street, while the first test shows both 广东省 and 深圳市.
        assertEquals("收货地址：北京海淀区中关村大街1号", ((TextView) dialog.findViewById(R.id.dialog_confirm_address)).getText().toString());
        click(dialog.findViewById(R.id.dialog_confirm_ensure));
        awaitToast("确认收货成功,尽快为您发货");
        assertTrue(addresses.isFinishing());
        controller.pause().resume(); // back on the wins
        // The resumed wins screen shows the chosen address and the awaiting-shipment state.
        assertEquals("李四  13700000000\n北京海淀区中关村大街1号", text(waitRow(list, "待发货"), R.id.newPrizeActivity_listViewItem_topAddressValue));

        // A new activity loads the wins again and shows the same confirmed state.
        WinningRecordActivity after = start(WinningRecordActivity.class, new Intent());
        ListView afterList = ((PullToRefreshListView) after.findViewById(R.id.par_list)).getRefreshableView();
        View confirmed = waitRow(afterList, "小熊 全自动酸奶机");
        assertEquals("待发货", text(confirmed, R.id.newPrizeActivity_listViewItem_bottomBut));
        assertEquals("李四  13700000000\n北京海淀区中关村大街1号", text(confirmed, R.id.newPrizeActivity_listViewItem_topAddressValue));
    }

    /** Pulls up to the second page, which is empty, then scrolls back to the top. */
    static void pullUp(ListView list) {
        BrowseBase.pull((PullToRefreshListView) list.getParent(), true);
        // This toast marks that the second page came back empty. setSelection(0) then returns the
        // list to the top.
        awaitToast("暂无数据");
        list.setSelection(0);
    }

    /**
     * Reads the text of a TextView inside a row by id. The cast fails the test if the id names
     * another kind of view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
