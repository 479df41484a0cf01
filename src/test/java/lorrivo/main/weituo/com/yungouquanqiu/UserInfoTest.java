/*
 * Drives the profile screen against the stub server. It checks the masked phone labels, uploads a
 * gallery picture and then a camera photo as the avatar, renames the user, follows the address row
 * and logs out through the confirm dialog. Every picture is a PNG of one solid colour, so
 * avatarColour can tell from one pixel which upload the avatar shows. storedImg reads the image
 * address saved for the current user. The camera step goes through the MediaScanner provider
 * registered for the media store authority, and through a recreation of the screen.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wt.framework.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoAddressActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserInfoNicknameActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Decodes pictures for real, so the avatar's colour tells which upload the screen shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends ShopTestBase {

    @Test
    public void userInfo() throws Exception {
        // Makes external storage read as mounted for the screen's picture code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the nested provider for the media store authority, so media store calls made
        // by the app reach MediaScanner.call.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        login("13800000003", "123456");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup();
        UserInfoActivity info = controller.get();
        // With no nickname set, the nickname line shows the masked mobile number.
        assertEquals("昵称：138*****003", text(info, R.id.user_nickName));
        assertEquals("138*****003", text(info, R.id.user_info_telephone_tv));

        // From the gallery: a blue picture is uploaded, stored as the user's image and shown.
        File picked = picture(info, "picked.png", Color.BLUE);
        Intent album = choose(info, R.id.mypersonalhome_userbgselect_gallery);
        // Delivers the gallery result to the screen's onActivityResult, with the picked file's Uri
        // as data.
        Shadows.shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("上传成功");
        // Kept so the camera step can wait for the stored address to change.
        String galleryImg = storedImg();
        assertTrue(galleryImg.startsWith("http://shop.example/statics/uploads/photo/3_"));
        waitFor(() -> avatarColour(info) == Color.BLUE);

        // From the camera: the photo lands in the file the app named, then goes up the same way,
        // also when the system recreated the screen while the camera was open.
        Intent camera = choose(info, R.id.mypersonalhome_userbgselect_camera);
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes the photo there
        // itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(info, new File(output.getPath()), Color.GREEN);
        // recreate() replaces the activity, so the result below goes to the new instance back, not
        // to info.
        UserInfoActivity back = controller.recreate().get();
        // The camera result carries no data intent, so the screen has to find the photo by the
        // file it named.
        Shadows.shadowOf(back).receiveResult(camera, Activity.RESULT_OK, null);
        // A new upload replaces the stored image address; that change is how the wait knows the
        // camera upload finished.
        waitFor(() -> !storedImg().equals(galleryImg));
        waitFor(() -> avatarColour(back) == Color.GREEN);

        click(info.findViewById(R.id.user_info_nickname));
        UserInfoNicknameActivity nickname = (UserInfoNicknameActivity) startNext();
        ((TextView) nickname.findViewById(R.id.user_update_name)).setText("新昵称");
        click(nickname.findViewById(R.id.user_update_name_next));
        waitForToast("修改昵称成功");
        assertTrue(nickname.isFinishing());
        // A freshly started profile screen reads the nickname saved by the rename.
        UserInfoActivity again = start(UserInfoActivity.class, new Intent());
        assertEquals("昵称：新昵称", text(again, R.id.user_nickName));

        click(again.findViewById(R.id.user_info_address));
        // Reads the intent the address row started without building that screen.
        assertEquals(UserInfoAddressActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Log out: cancel keeps the user, OK clears it and opens the main screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(again.findViewById(R.id.user_info_quit));
        // Cancel must leave the stored user in place and start no screen; the queue was emptied
        // first, so any start would show up.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel));
        assertNotNull(SharedPreferencesUtils.getCurrentUserInfo());
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        click(again.findViewById(R.id.user_info_quit));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("确定退出当前帐号？", ((TextView) quit.findViewById(R.id.dialog_tv_hint)).getText().toString());
        // OK clears the stored user and starts the main screen.
        click(quit.findViewById(R.id.dialog_btn_ensure));
        assertNull(SharedPreferencesUtils.getCurrentUserInfo());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the avatar row, then a choice in the popup; returns the intent the app started for a result. */
    private static Intent choose(UserInfoActivity info, int choice) {
        // Tapping the avatar row shows a choice popup, which is then the application's latest
        // popup window.
        click(info.findViewById(R.id.user_info_image));
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(choice));
        // Returns the intent the choice started for a result; the test passes this same intent
        // back to receiveResult.
        return Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
    }

    private static File picture(Activity activity, String name, int colour) throws IOException {
        // Puts the file in the activity's cache folder.
        return picture(activity, new File(activity.getCacheDir(), name), colour);
    }

    private static File picture(Activity activity, File file, int colour) throws IOException {
        // A 40 by 40 bitmap filled with one colour, written as lossless PNG over any existing
        // file.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String storedImg() {
        // Casts the stored user to LoginData; this throws NullPointerException once the user has
        // logged out.
        return ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getImg();
    }

    /** The avatar's colour rounded to pure red, green or blue (JPEG shifts it a little); 0 while none is shown. */
    private static int avatarColour(Activity activity) {
        ImageView icon = activity.findViewById(R.id.user_icon);
        if (!(icon.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        // A one-colour picture has the same colour at every pixel, so one sample is enough.
        int p = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5);
        // Each channel above 200 becomes 255 and any other becomes 0. A JPEG-shifted green of (12,
        // 246, 9) becomes pure green. A dark pixel becomes opaque black, which is not 0, so only a
        // missing bitmap returns 0.
        return Color.rgb(Color.red(p) > 200 ? 255 : 0, Color.green(p) > 200 ? 255 : 0, Color.blue(p) > 200 ? 255 : 0);
    }

    /** The device's media store as far as a camera intent needs it: scanning a file answers its file Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This and the remaining operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
