/*
 * Checks the invite screen. It waits for the QR bitmap to reach full size, decodes it with ZXing
 * and compares it with the expected link, and reads the invited users from the second tab. It then
 * uses the share dialog to copy the link and to try a share that ends in failure.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lorrivo.main.weituo.com.yungouquanqiu.activity.ExtActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsInviteTest extends RecordsBase {
    /**
     * The expected link, compared both with the decoded QR code and with the clipboard.
     */
    static final String LINK = "http://shop.example/app/personal/invite1.html?uid=1";

    /** The QR code holds the invite link, the second tab lists the users invited, the share dialog copies the link. */
    @Test
    public void inviteCodeInvitedUsersAndShareDialog() throws Exception {
        login("13800000001", "123456");
        UMShareAPI.setClientProfile(null);
        ExtActivity ext = start(ExtActivity.class, new Intent());
        // Searching from the invite button's parent limits the lookup of iv_content to the invite
        // page.
        View invitePage = (View) ext.findViewById(R.id.btn_invite).getParent();
        ImageView qr = invitePage.findViewById(R.id.iv_content);
        // Decoding waits until the bitmap is 800 pixels wide, so that the finished code is read.
        await(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 800);
        assertEquals(LINK, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        ListView invited = tab(ext.findViewById(R.id.viewpager), 1);
        assertTrue(texts(invited), texts(invited).contains("小米粉|"));
        assertTrue(texts(invited), texts(invited).contains("138****0003|"));

        ((ViewPager) ext.findViewById(R.id.viewpager)).setCurrentItem(0);
        click(ext.findViewById(R.id.btn_invite));
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        pick(targets, "复制链接");
        awaitToast("复制链接成功.");
        ClipboardManager clipboard = (ClipboardManager) ext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pick(targets, "微信好友");
        awaitToast("分享失败");
    }

    /** Taps the grid item with the title. */
    static void pick(GridView grid, String title) {
        // Each item view is built fresh through the adapter's getView and compared by its texts,
        // which end in "|". The click goes through performItemClick, with the position used as
        // both position and id. If no title matches, an AssertionError naming the title fails the
        // test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).equals(title + "|")) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Copies the bitmap's ARGB pixels into an int array, with the stride equal to the width. It
     * wraps them as a luminance source, binarizes them with HybridBinarizer and decodes a QR code.
     * ZXing throws when no code is found, which fails the test. For an 800 by 800 bitmap the array
     * holds 640000 ints.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
