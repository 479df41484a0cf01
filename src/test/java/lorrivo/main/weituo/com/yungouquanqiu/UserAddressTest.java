/*
 * Exercises the address book end to end against the stub server. After logging in, it opens the
 * address list and adds two addresses through the add screen and its region picker. It then edits
 * one into the default, deletes both through the row swipe menu and checks the profile's address
 * line along the way. The list activity and its ListView are kept for the whole test.
 * pause().resume() on the controller re-runs the resume path, and each check after it waits for
 * the rows to show the new answer.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressAddActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.AddressInfoBean;

import static org.junit.Assert.assertEquals;

public class UserAddressTest extends ShopTestBase {

    @Test
    public void addresses() throws Exception {
        login("13800000002", "123456");
        // Empties the queue of activities started so far, so each later startNext builds a screen
        // this test opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<UserInfoAddressActivity> controller = Robolectric.buildActivity(UserInfoAddressActivity.class).setup();
        UserInfoAddressActivity list = controller.get();
        // The intro line counts saved and remaining addresses, which add up to ten: zero saved
        // leaves ten.
        waitFor(() -> text(list, R.id.user_address_intro).equals("已保存0条地址，还能保存10条地址"));

        // The province index decides the region the rows below expect: index 2 gives the Guangzhou
        // address and index 0 the Beijing one.
        add(list, 2, "张三", "13900000001", "中山路1号");
        add(list, 0, "李四", "13900000002", "长安街2号");
        ListView rows = list.findViewById(R.id.user_address_listView);
        controller.pause().resume();
        // Two saved leaves eight of the ten slots.
        waitFor(() -> text(list, R.id.user_address_intro).equals("已保存2条地址，还能保存8条地址"));
        // The picker's province, city, district and postal code went up; the first address is the default.
        AddressInfoBean.AddresslistBean first = (AddressInfoBean.AddresslistBean) rows.getAdapter().getItem(0);
        assertEquals("510030", first.getYoubian());
        assertEquals("收货地址：广东省广州市越秀区中山路1号", rowText(rows, 0, R.id.user_address_item_address));
        assertEquals("收货地址：北京市东城区长安街2号", rowText(rows, 1, R.id.user_address_item_address));
        // The mobile number is masked to its first three and last three digits, with five stars
        // between them.
        assertEquals("手机号：139*****001", rowText(rows, 0, R.id.user_address_item_telephone));
        // Only the first address added carries the default marker.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.user_address_item_default).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.user_address_item_default).getVisibility());

        // Edit the second one: new receiver, and make it the default.
        click(rows.getChildAt(1).findViewById(R.id.user_address_item_edit));
        // The edit button starts the add screen with the row's data, so the area field is filled
        // before anything is typed.
        UserInfoAddressAddActivity edit = (UserInfoAddressAddActivity) startNext();
        assertEquals("北京市东城区", text(edit, R.id.user_add_address_tv_area));
        ((TextView) edit.findViewById(R.id.user_add_address_name)).setText("李四四");
        // Turning the default switch on here has to move the marker off the first row.
        click(edit.findViewById(R.id.user_add_address_default));
        click(edit.findViewById(R.id.user_add_address_save));
        waitFor(edit::isFinishing);
        assertEquals("保存并使用成功!", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // rowText returns an empty string while row 1 is not laid out, so the wait keeps polling
        // instead of failing.
        waitFor(() -> rowText(rows, 1, R.id.user_address_item_name).equals("收货人：李四四"));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.user_address_item_default).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.user_address_item_default).getVisibility());
        assertEquals("北京市", ((AddressInfoBean.AddresslistBean) rows.getAdapter().getItem(1)).getShi()); // the city shown once stays stored

        // Delete the first through its swipe menu (a long press opens it).
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // The long-click listener is called directly for position 0. The row view then holds the
        // menu as its second child, and the menu's first child is the delete button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        click(menu.getChildAt(0));
        waitForToast("删除成功");
        // The intro drops to one saved and nine left straight after the delete toast, without a
        // resume.
        assertEquals("已保存1条地址，还能保存9条地址", text(list, R.id.user_address_intro));
        controller.pause().resume();
        // After the reload, the remaining address moves up to row 0.
        waitFor(() -> rowText(rows, 0, R.id.user_address_item_name).equals("收货人：李四四"));

        // The profile shows the default address; once that is deleted too, the row's label again.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The profile line joins the province, city, district and street of the default address.
        waitFor(() -> text(info.get(), R.id.user_info_address_tv).equals("北京市东城区长安街2号"));
        // The same swipe-menu delete, now on the only row left.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        click(((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0));
        waitFor(() -> text(list, R.id.user_address_intro).equals("已保存0条地址，还能保存10条地址"));
        info.pause().resume();
        // With no address left, the profile line falls back to its fixed label.
        waitFor(() -> text(info.get(), R.id.user_info_address_tv).equals("管理收货地址"));
    }

    private static String rowText(ListView rows, int row, int id) {
        View child = rows.getChildAt(row);
        // getChildAt gives null for a position that has no row view; this maps that to an empty
        // string.
        return child == null ? "" : ((TextView) child.findViewById(id)).getText().toString();
    }

    /** Adds an address through the add screen, picking the province at index province with its first city and district. */
    private static void add(UserInfoAddressActivity list, int province, String name, String mobile, String street) throws Exception {
        // The list's add button starts the add screen, which startNext builds next.
        click(list.findViewById(R.id.user_address_list_button));
        UserInfoAddressAddActivity add = (UserInfoAddressAddActivity) startNext();
        ((TextView) add.findViewById(R.id.user_add_address_info)).setText(street);
        ((TextView) add.findViewById(R.id.user_add_address_name)).setText(name);
        ((TextView) add.findViewById(R.id.user_add_address_telephone)).setText(mobile);
        // The screen hides the keyboard of the field being typed in.
        Shadows.shadowOf(add).setCurrentFocus(add.findViewById(R.id.user_add_address_info));
        // Opens the region picker as a popup window; its content view is read from the latest
        // popup the application showed.
        click(add.findViewById(R.id.user_add_address_area));
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.id_province)).setValue(province);
        // Finishing the picker writes the chosen region into the area field before the save.
        click(picker.findViewById(R.id.ll_finish));
        click(add.findViewById(R.id.user_add_address_save));
        // The add screen finishes only after the server has answered the save.
        waitFor(add::isFinishing);
        assertEquals("保存并使用成功!", ShadowToast.getTextOfLatestToast());
    }
}
