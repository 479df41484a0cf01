/*
 * Checks input and display rules that need no server round trip, plus three app-wide pieces: the
 * picture cache size label, the push switch across an application restart, and the hint dialog.
 * Each test stands alone. cacheSizeText rebuilds the image loader and restartApplication rebuilds
 * the push agent, so these process-wide singletons start from this test's application.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.HintDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressAddActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoNicknameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserRulesTest extends ShopTestBase {

    /** Mobile numbers and blank text as the user tab and the user screens check and show them. */
    @Test
    public void phoneAndTextRules() {
        assertTrue(StringUtils.isMobile("13800000003"));
        // Surrounding spaces are ignored; the number inside still has eleven digits.
        assertTrue(StringUtils.isMobile(" 19912345678 "));
        // A number starting with 12 is rejected, while 138 and 199 pass.
        assertFalse(StringUtils.isMobile("12800000003"));
        // Ten digits, twelve digits, a letter and null are all rejected; null returns false rather
        // than throwing.
        assertFalse(StringUtils.isMobile("1380000000"));
        assertFalse(StringUtils.isMobile("138000000031"));
        assertFalse(StringUtils.isMobile("1380000000a"));
        assertFalse(StringUtils.isMobile(null));

        // The user screens below need a logged-in user.
        login("13800000001", "123456");
        UserInfoNicknameActivity nickname = start(UserInfoNicknameActivity.class, new Intent());
        // The number is trimmed, then masked to its first three and last three digits with five
        // stars between them. A five-digit input comes back unchanged.
        assertEquals("138*****003", nickname.encryptionPhone(" 13800000003 "));
        assertEquals("12345", nickname.encryptionPhone("12345"));
        ((TextView) nickname.findViewById(R.id.user_update_name)).setText("   ");
        // Spaces alone count as empty: the screen shows the prompt and stays open.
        click(nickname.findViewById(R.id.user_update_name_next));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());

        UserInfoAddressAddActivity add = start(UserInfoAddressAddActivity.class, new Intent());
        // With every field empty, the detail address is the field the screen reports.
        click(add.findViewById(R.id.user_add_address_save));
        assertEquals("详情地址不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.user_add_address_info)).setText("中山路1号");
        ((TextView) add.findViewById(R.id.user_add_address_name)).setText("张三");
        ((TextView) add.findViewById(R.id.user_add_address_telephone)).setText("1390000000");
        // A ten-digit mobile fails the phone check once the other fields are filled.
        click(add.findViewById(R.id.user_add_address_save));
        assertEquals("手机号码有误,请重新输入!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheSizeText() throws Exception {
        // Robolectric keeps the image loader of an earlier test's application; this one's process has its own.
        ImageLoader.getInstance().destroy();
        ImageLoaderUtils.init(RuntimeEnvironment.getApplication());
        // The disk cache folder of the freshly initialised loader; getPicCacheSize measures its
        // contents.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Volley keeps its folder in the same cache directory; the folder's own size would count too.
        File volley = new File(dir, "volley");
        // Waits until the Volley folder appears, then deletes it. File.delete removes a folder
        // only when it is empty, so the assert also requires that.
        waitFor(volley::exists);
        assertTrue(volley.delete());
        File picture = new File(dir, "picture");
        // Sizes scale by 1024 and show two decimals above bytes. 1000 bytes stays 1000B, 1536
        // bytes is 1.5 KB shown as 1.50KB, and 3 × 1024 × 1024 bytes shows as 3.00MB.
        write(picture, 1000);
        assertEquals("1000B", ImageLoaderUtils.getPicCacheSize());
        write(picture, 1536);
        assertEquals("1.50KB", ImageLoaderUtils.getPicCacheSize());
        write(picture, 3 * 1024 * 1024);
        assertEquals("3.00MB", ImageLoaderUtils.getPicCacheSize());
        // Clearing empties the folder, which reads as 0B.
        ImageLoaderUtils.clearPicCache();
        assertEquals("0B", ImageLoaderUtils.getPicCacheSize());
    }

    /** Push on/off is saved, and a new start of the application applies it to the push service. */
    @Test
    public void pushKeptAcrossRestart() {
        MyApplication.getInstance().disablePush();
        // The new application's onCreate reads the saved push state.
        restartApplication();
        assertFalse(MyApplication.getInstance().isPushEnable());
        // A new PushAgent is built after the restart, so this reads the state the new application
        // applied.
        assertFalse(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());

        MyApplication.getInstance().enablePush();
        restartApplication();
        assertTrue(MyApplication.getInstance().isPushEnable());
        assertTrue(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
    }

    @Test
    public void hintDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger ran = new AtomicInteger();
        // An empty title hides the title view. The callback counts its calls in an AtomicInteger
        // because a lambda cannot change a local int.
        HintDialog.show(activity, "", "确定吗?", v -> ran.incrementAndGet());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_tv_title).getVisibility());
        assertEquals("确定吗?", ((TextView) dialog.findViewById(R.id.dialog_tv_hint)).getText().toString());
        // Cancel closes the dialog without running the callback.
        click(dialog.findViewById(R.id.dialog_btn_cancel));
        assertFalse(dialog.isShowing());
        assertEquals(0, ran.get());

        HintDialog.show(activity, "提示", "确定吗?", v -> ran.incrementAndGet());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
        // OK closes the dialog and runs the callback exactly once.
        click(dialog.findViewById(R.id.dialog_btn_ensure));
        assertFalse(dialog.isShowing());
        assertEquals(1, ran.get());
    }

    /** A new process: the push service's state is gone, and a new MyApplication is created over the same data. */
    private static void restartApplication() {
        // Clears the push agent's static singleton, so the next getInstance builds a new one.
        ReflectionHelpers.setStaticField(PushAgent.class, "sInstance", null);
        MyApplication application = new MyApplication();
        // attachBaseContext is protected, so it is called by reflection. Passing the running
        // application's base context keeps the same preferences and files.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, application, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate then runs the application's start-up as a new process would.
        application.onCreate();
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new zero-filled file of exactly size bytes replaces any earlier one.
            out.write(new byte[size]);
        }
    }
}
