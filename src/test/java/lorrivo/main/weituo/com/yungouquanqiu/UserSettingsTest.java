/*
 * Walks the settings screen and its sub-screens against the stub server. It covers the labels, the
 * push switch, cache clearing, the rows that open other screens or a call, the about popup,
 * clipboard copy and feedback. updateCheck follows the update flow from the server's answer to the
 * installer intent. It changes the shared server's answer before each check, then drives
 * UpdataService and the download manager by hand. The service keeps the download id in the default
 * shared preferences, and the test reads it back to find and complete the queued request.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wt.framework.update.UpdataService;
import com.wt.framework.utils.ImageLoaderUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoPasswordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSettingsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSettingsSuggestionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserSettingsTest extends ShopTestBase {

    @Test
    public void settings() throws Exception {
        login("13800000001", "123456");
        // Robolectric keeps the image loader of an earlier test's application; this one's process has its own.
        ImageLoader.getInstance().destroy();
        ImageLoaderUtils.init(RuntimeEnvironment.getApplication());
        // A file of 3 × 1024 × 1024 bytes in the disk cache makes the cache label read 3.00MB.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        UserSettingsActivity settings = start(UserSettingsActivity.class, new Intent());
        // The version, verification and cache labels are filled when the screen starts.
        assertEquals("1.0版本", text(settings, R.id.more_tv_update));
        assertEquals("已认证", text(settings, R.id.more_tv_authentication));
        assertEquals("3.00MB", text(settings, R.id.user_setting_cache));

        // Push starts out on. Clicking the box turns it off and saves that, and a newly started
        // settings screen then reads it.
        CheckBox push = settings.findViewById(R.id.more_iv_push);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(start(UserSettingsActivity.class, new Intent()).<CheckBox>findViewById(R.id.more_iv_push).isChecked());

        // The cache row asks first, quoting the current size in the hint.
        click(settings.findViewById(R.id.more_ll_cache));
        Dialog clear = ShadowDialog.getLatestDialog();
        assertEquals("缓存大小为3.00MB,确定要处理吗?", ((TextView) clear.findViewById(R.id.dialog_tv_hint)).getText().toString());
        click(clear.findViewById(R.id.dialog_btn_ensure));
        // Clearing completes later, so the test waits for the label to change.
        waitFor(() -> !text(settings, R.id.user_setting_cache).equals("3.00MB"));
        assertFalse(cached.exists());
        // The label must equal whatever getPicCacheSize reports after clearing.
        assertEquals(ImageLoaderUtils.getPicCacheSize(), text(settings, R.id.user_setting_cache));

        click(settings.findViewById(R.id.more_ll_authentication));
        assertEquals("手机号码已验证", ShadowToast.getTextOfLatestToast());
        // Each opened call consumes the started intent, so every row's check sees its own intent.
        // The notice and question rows pass their title and address as extras.
        assertEquals("最新公告", opened(settings, R.id.more_ll_notice).getStringExtra("BUNDLE_KEY_Title"));
        assertEquals("http://mall.example/app/set/set-problem.html?nomune=1", opened(settings, R.id.more_ll_question).getStringExtra("BUNDLE_KEY_Url"));
        assertEquals(UserInfoPasswordActivity.class.getName(), opened(settings, R.id.more_ll_password).getComponent().getClassName());
        // The phone row starts a call intent with a tel: Uri.
        Intent call = opened(settings, R.id.more_ll_telphone);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());

        click(settings.findViewById(R.id.more_ll_about));
        // The about popup field is set only after a load, so the test waits for it and then checks
        // the HTML passed to loadDataWithBaseURL.
        waitFor(() -> settings.mPopupRegisterProtocal != null);
        assertTrue(settings.mPopupRegisterProtocal.isShowing());
        WebView about = settings.mPopupRegisterProtocal.getContentView().findViewById(R.id.register_web_view);
        assertTrue(Shadows.shadowOf(about).getLastLoadDataWithBaseURL().data.contains("一元乐购平台"));

        // The action bar's right button opens a dialog whose copy button puts the account name on
        // the clipboard.
        click(settings.findViewById(R.id.actionbar_btn_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy_wxnumber));
        assertEquals("微信号复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shop_example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(settings.findViewById(R.id.more_ll_suggess));
        UserSettingsSuggestionActivity feedback = (UserSettingsSuggestionActivity) startNext();
        // Empty feedback shows a prompt and does not finish the screen.
        click(feedback.findViewById(R.id.user_suggess_button));
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.user_suggess_edit)).setText("很好用");
        click(feedback.findViewById(R.id.user_suggess_button));
        // Advances the main looper's clock by 500 ms so that delayed posts run; the success toast
        // and the finish come only after that.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void updateCheck() throws Exception {
        login("13800000001", "123456");
        UserSettingsActivity settings = start(UserSettingsActivity.class, new Intent());
        // An empty version and empty notes make the server report that no update exists.
        server.setUpdate("", "", false);
        click(settings.findViewById(R.id.more_ll_update));
        waitForToast("已是最新版本");
        // The latest dialog after the no-update answer has no update content view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.wt_update_content));

        server.setUpdate("2.0", "修复问题", false);
        click(settings.findViewById(R.id.more_ll_update));
        // The update dialog appears after the server answers; it is recognised by its content
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wt_update_content) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        String content = ((TextView) update.findViewById(R.id.wt_update_content)).getText().toString();
        // The content has to start with the version line and end with the notes. The text is the
        // assert's message, so a failure shows it.
        assertTrue(content, content.startsWith("最新版本: 2.0 ") && content.endsWith("更新内容:\n修复问题"));
        click(update.findViewById(R.id.wt_update_id_ok));
        assertFalse(update.isShowing());

        // OK starts UpdataService, which queues the package's download.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds it and
        // calls startCommand itself with flags 0 and start id 1.
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // The service saved the download id under downloadID; -1 here would mean no id was saved.
        long id = PreferenceManager.getDefaultSharedPreferences(settings).getLong("downloadID", -1);
        assertEquals("http://shop.example/download/shop-2.0.apk",
                Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id)).getUri().toString());

        // The download completes into its file: the package installer opens.
        Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Together with the status above, the file makes the request look like a finished download
        // to the completion handler.
        assertTrue(new File(Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id)).getDestination().getPath()).createNewFile());
        // Empties the activity queue, so the next started activity is the one the broadcast
        // causes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the receiver handles the completion broadcast.
        ShadowLooper.idleMainLooper();
        // The installer is recognised by the package-archive MIME type of the started intent.
        assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(settings).getNextStartedActivity().getType());
    }

    /** Taps the row and returns the intent it started. */
    private static Intent opened(UserSettingsActivity settings, int row) {
        click(settings.findViewById(row));
        // Consumes the queued intent, so successive calls each return the start caused by their
        // own row.
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }
}
